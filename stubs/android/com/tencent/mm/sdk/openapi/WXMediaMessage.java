// Stand-in for the WeChat SDK: a shared message, its title and what it carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public interface IMediaObject {
	}
}
