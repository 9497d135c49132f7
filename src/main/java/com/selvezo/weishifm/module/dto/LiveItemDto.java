/*
 * One entry of a live broadcast's details: a time, text content and image addresses. getImages
 * returns the stored array itself, so a caller's changes to it show in this object.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 直播详情中的一条内容
 */
public class LiveItemDto extends BaseDto {

	private static final long serialVersionUID = -5114520898617346327L;
	/*** 时间 */
	private String time;
	/*** 内容 */
	private String content;
	/*** 图片地址 */
	private String[] images;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}
}
