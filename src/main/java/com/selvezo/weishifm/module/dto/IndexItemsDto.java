/*
 * Data object pairing a list of IndexItemDto with a total count.
 */
package com.selvezo.weishifm.module.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页相关对象集合
 */
public class IndexItemsDto extends BaseDto {

	private static final long serialVersionUID = -4634838417511620930L;
	/*** 相关对象 */
	private List<IndexItemDto> datalist = new ArrayList<IndexItemDto>();
	/*** 对象的总数 */
	private int totalnum;

	/**
	 * datalist starts empty rather than null; totalnum is set separately and is not derived from
	 * the list size.
	 */
	public List<IndexItemDto> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<IndexItemDto> datalist) {
		this.datalist = datalist;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
}
