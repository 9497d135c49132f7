/*
 * Downloaded programme: the shared RadioBaseDto fields plus a background image and the local file
 * path that the saved audio is played from.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 已下载的节目
 */
public class RadioLoadedDto extends RadioBaseDto {

	private static final long serialVersionUID = 4590213877410293410L;
	/*** 背景图地址 */
	private String bgimg;
	/*** 本地文件路径 */
	private String localUrl;

	public String getBgimg() {
		return bgimg;
	}

	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
