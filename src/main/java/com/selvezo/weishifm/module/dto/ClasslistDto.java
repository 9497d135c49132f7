/*
 * Top of the category tree: a list of PrimaryDto entries, each holding its own list of
 * SecondaryDto, read and replaced through plain accessors.
 */
package com.selvezo.weishifm.module.dto;

import java.util.List;

/**
 * 分类列表对象
 */
public class ClasslistDto extends BaseDto {

	private static final long serialVersionUID = 7512683490237730481L;
	/*** 一级栏目 */
	private List<PrimaryDto> primary;

	public List<PrimaryDto> getPrimary() {
		return primary;
	}

	public void setPrimary(List<PrimaryDto> primary) {
		this.primary = primary;
	}
}
