/*
 * Base programme data extended by IndexItemDto, RadioFavDto, RadioLoadedDto and RadioLoadingDto,
 * so code handling any of them can read id, title, addresses and play count through this type.
 * Every field is a string as received except the play count, an int. Length and publish date are
 * not parsed, so their format is whatever was set. The accessors neither check nor copy.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 节目的共同信息：列表项、收藏、下载中和已下载的节目都有
 */
public class RadioBaseDto extends BaseDto {

	private static final long serialVersionUID = -6902358815463570314L;
	/*** 节目ID */
	private String id;
	/*** 标题 */
	private String title;
	/*** 图片地址 */
	private String img;
	/*** 节目地址 */
	private String url;
	/*** 简介 */
	private String brief;
	/*** 时长 */
	private String length;
	/*** 栏目 */
	private String lanmu;
	/*** 发布日期 */
	private String publishdate;
	/*** 音频地址 */
	private String medialist;
	/*** 播放次数 */
	private int account;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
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

	public String getMedialist() {
		return medialist;
	}

	public void setMedialist(String medialist) {
		this.medialist = medialist;
	}

	public int getAccount() {
		return account;
	}

	public void setAccount(int account) {
		this.account = account;
	}
}
