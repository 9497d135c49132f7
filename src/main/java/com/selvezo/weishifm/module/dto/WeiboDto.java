/*
 * Weibo account data: user id, nickname, two avatar addresses, and the access token with its
 * lifetime, kept as strings. Through this class the profile fields can only be set, and the token
 * fields only read.
 */
package com.selvezo.weishifm.module.dto;

/**
 * 新浪微博用户与令牌
 */
public class WeiboDto extends BaseDto {

	private static final long serialVersionUID = -8427165390120418805L;
	/*** 用户ID */
	private String uid;
	/*** 昵称 */
	private String nickName;
	/*** 头像地址 */
	private String imageUrl;
	/*** 大头像地址 */
	private String imageLargeUrl;
	/*** 令牌 */
	private String access_token;
	/*** 令牌有效期 */
	private String expires_in;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageLargeUrl(String imageLargeUrl) {
		this.imageLargeUrl = imageLargeUrl;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}
}
