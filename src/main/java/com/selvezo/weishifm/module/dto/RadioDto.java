/*
 * Detail record of one programme as a type of its own, not extending RadioBaseDto. It repeats most
 * of the base fields, adds a background image named bgimg and keeps the audio address as mediaurl
 * instead of medialist, with no play count. So a RadioDto cannot be passed where a RadioBaseDto is
 * expected, and its data has to be copied field by field. The spelling also differs from
 * IndexItemDto's bgImg.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 节目详情
 */
public class RadioDto extends BaseDto {

	private static final long serialVersionUID = 2829637218553981264L;
	/*** 节目ID */
	private String id;
	/*** 标题 */
	private String title;
	/*** 背景图地址 */
	private String bgimg;
	/*** 图片地址 */
	private String img;
	/*** 时长 */
	private String length;
	/*** 简介 */
	private String brief;
	/*** 栏目 */
	private String lanmu;
	/*** 发布日期 */
	private String publishdate;
	/*** 音频地址 */
	private String mediaurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBgimg() {
		return bgimg;
	}

	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLanmu() {
		return lanmu;
	}

	public void setLanmu(String lanmu) {
		this.lanmu = lanmu;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getMediaurl() {
		return mediaurl;
	}

	public void setMediaurl(String mediaurl) {
		this.mediaurl = mediaurl;
	}
}
