/*
 * Programme still downloading: the shared RadioBaseDto fields plus a background image, the local
 * file path and two long byte counts, the part downloaded so far and the whole size. Sizes are
 * longs, so files above the int range still fit.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 下载中的节目
 */
public class RadioLoadingDto extends RadioBaseDto {

	private static final long serialVersionUID = -2404592398571930516L;
	/*** 背景图地址 */
	private String bgimg;
	/*** 本地文件路径 */
	private String localUrl;
	/*** 已下载大小 */
	private long loadSize;
	/*** 文件大小 */
	private long countSize;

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

	public void setLoadSize(long loadSize) {
		this.loadSize = loadSize;
	}

	public long getCountSize() {
		return countSize;
	}

	public void setCountSize(long countSize) {
		this.countSize = countSize;
	}
}
