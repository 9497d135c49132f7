/*
 * Data object wrapping the list of IndexItemsDto modules.
 */
package com.selvezo.weishifm.module.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页对象
 */
public class IndexDto extends BaseDto {

	private static final long serialVersionUID = 4329401112248561868L;
	/*** 相关对象集合 */
	private List<IndexItemsDto> modulelist = new ArrayList<IndexItemsDto>();

	/**
	 * Starts as an empty list, so this is non-null unless setModulelist was given null.
	 */
	public List<IndexItemsDto> getModulelist() {
		return modulelist;
	}

	public void setModulelist(List<IndexItemsDto> modulelist) {
		this.modulelist = modulelist;
	}
}
