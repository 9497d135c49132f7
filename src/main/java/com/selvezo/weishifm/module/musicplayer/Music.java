/*
 * One audio item of a play list. It keeps both a network address and a local file address, plus
 * the display data (name, length, brief, category, date, cover and background images) and the
 * address of the programme's detail. Every field is a string passed through plain accessors
 * without checks.
 */
package com.selvezo.weishifm.module.musicplayer;

import java.io.Serializable;

/**
 * 播放列表中的一首音频，随Intent传给MusicService
 */
public class Music implements Serializable {

	/**
	 * Fixed so that Java serialization matches instances written and read by builds that carry the
	 * same value.
	 */
	private static final long serialVersionUID = 3904582117349905617L;
	/*** 节目ID */
	private String id;
	/*** 节目名称 */
	private String name;
	/*** 时长 */
	private String length;
	/*** 网络音频地址 */
	private String url;
	/*** 本地音频地址 */
	private String localUrl;
	/*** 简介 */
	private String brief;
	/*** 栏目 */
	private String lanmu;
	/*** 发布日期 */
	private String publishdate;
	/*** 封面图地址 */
	private String cover;
	/*** 背景图地址 */
	private String bgImg;
	/*** 节目详情地址 */
	private String radioUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getRadioUrl() {
		return radioUrl;
	}

	public void setRadioUrl(String radioUrl) {
		this.radioUrl = radioUrl;
	}
}
