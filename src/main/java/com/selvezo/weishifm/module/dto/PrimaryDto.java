/*
 * Node of the category tree that holds a first-level name and the list of its second-level
 * categories, so ClasslistDto reaches SecondaryDto through it.
 */
package com.selvezo.weishifm.module.dto;

import java.util.List;

/**
 * 一级栏目对象
 */
public class PrimaryDto extends BaseDto {

	private static final long serialVersionUID = -609742115903857237L;
	/*** 一级栏目名称 */
	private String name;
	/*** 二级栏目 */
	private List<SecondaryDto> secondary;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SecondaryDto> getSecondary() {
		return secondary;
	}

	public void setSecondary(List<SecondaryDto> secondary) {
		this.secondary = secondary;
	}
}
