/*
 * Third-level category entry holding only a display name and a short description, both plain
 * strings set and read without checks.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 三级栏目对象
 */
public class ThirdaryDto extends BaseDto {

	private static final long serialVersionUID = 1409738226148305529L;
	/*** 三级栏目名称 */
	private String name;
	/*** 三级栏目简介 */
	private String brief;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
