/*
 * Keeps one lazily built WeixinApi whose IWXAPI is created and registered under APP_ID in the
 * constructor; init only forces that creation early so later getApi calls find it ready.
 */
package com.selvezo.weishifm.module.share.weixin;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinApi{
	private Context mContext;
	private static WeixinApi mInstance;
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private IWXAPI api;
	public WeixinApi(Context context){
		this.mContext = context;
		initApi();
	}
	public static void init(Context context){
		getInstance(context);
	}
	public static final WeixinApi getInstance(Context context){
		// Only the first caller's context is kept; once mInstance exists, later contexts are
		// ignored.
		if(mInstance == null){
			mInstance = new WeixinApi(context);
		}
		return mInstance;
	}
	private void initApi(){
		api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
		api.registerApp(APP_ID);
	}
	
	public IWXAPI getApi(){
		return api;
	}
}
