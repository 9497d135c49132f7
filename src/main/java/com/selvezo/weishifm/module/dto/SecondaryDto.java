/*
 * Data object for a second-level column: a name and its list of ThirdaryDto entries.
 */
package com.selvezo.weishifm.module.dto;

import java.util.List;

/**
 * 二级栏目对象
 */
public class SecondaryDto extends BaseDto {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 二级栏目名称
	 */
	private String name;
	
	/*** 是否有第三级栏目,若有：则在改二级栏目后面会显示一个栏目标题栏 */
	private List<ThirdaryDto> thirdary;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * Returns null until setThirdary runs, as the list has no initial value.
	 */
	public List<ThirdaryDto> getThirdary() {
		return thirdary;
	}

	public void setThirdary(List<ThirdaryDto> thirdary) {
		this.thirdary = thirdary;
	}

	
}
