package com.selvezo.weishifm.module.share.weixin;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享：把节目作为网页消息（标题 + 链接）发给朋友或朋友圈
 */
public class WeixinShareApi {
	private Context mContext;
	private IWXAPI api;
	private String mText;
	private String mUrl;

	public WeixinShareApi(Context context, IWXAPI api, String text, String url){
		this.mContext = context;
		this.api = api;
		this.mText = text;
		this.mUrl = url;
	}

	/**
	 * @param type 1 朋友列表，2 朋友圈
	 */
	public void sendMsgToWeixin(int type){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mText;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if(!api.sendReq(req)){
			Toast.makeText(mContext, "微信分享失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
