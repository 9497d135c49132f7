/*
 * Favourite programme: the shared RadioBaseDto fields plus one background image address, spelled
 * bgimg.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 收藏的节目
 */
public class RadioFavDto extends RadioBaseDto {

	private static final long serialVersionUID = 6183493735411327742L;
	/*** 背景图地址 */
	private String bgimg;

	public String getBgimg() {
		return bgimg;
	}

	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}
}
