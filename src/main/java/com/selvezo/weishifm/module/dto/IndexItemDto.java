/*
 * Programme entry for the home page and lists. To the shared RadioBaseDto fields it adds a
 * background image, a file size held as a long, and the live-broadcast details: stream address,
 * short title, time slot and flag. All values are stored and returned as given, with no checks or
 * conversions, so nulls and any string format pass through unchanged.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 首页及列表中的节目对象
 */
public class IndexItemDto extends RadioBaseDto {

	private static final long serialVersionUID = -3307862452512301857L;
	/*** 背景图地址 */
	private String bgImg;
	/*** 文件大小 */
	private long countSize;
	/*** 直播地址 */
	private String content;
	/*** 直播节目名 */
	private String shortTitle;
	/*** 直播时间段 */
	private String publishTime;
	/*** 直播标识 */
	private String flag;

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public long getCountSize() {
		return countSize;
	}

	public void setCountSize(long countSize) {
		this.countSize = countSize;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
