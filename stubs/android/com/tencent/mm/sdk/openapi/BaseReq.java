// Stand-in for the WeChat SDK: a request sent to the WeChat app.
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the SDK's abstract getType and checkArgs.
 */
public abstract class BaseReq {

	/** 请求的唯一标识 */
	public String transaction;
}
