// Stand-in for the WeChat SDK: makes IWXAPI objects; the "WeChat app" behind them keeps what it receives in memory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WXAPIFactory {

	/** 已注册到微信的 app id */
	private static final Set<String> sRegistered = new HashSet<String>();
	/** 微信收到的请求，按收到顺序 */
	private static final List<BaseReq> sReceived = new ArrayList<BaseReq>();

	/**
	 * checkSignature is ignored here, while the SDK checks the WeChat app's signature when it is
	 * true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	/** 微信收到的请求（可 clear） */
	public static List<BaseReq> getReceivedRequests() {
		return sReceived;
	}

	private static class Api implements IWXAPI {

		private String mAppId;

		Api(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			if (appId == null || appId.length() == 0) {
				return false;
			}
			mAppId = appId;
			sRegistered.add(appId);
			return true;
		}

		/** 未注册的 app 或没有消息的请求被拒绝 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!sRegistered.contains(mAppId) || !(req instanceof SendMessageToWX.Req)
					|| ((SendMessageToWX.Req) req).message == null) {
				return false;
			}
			sReceived.add(req);
			return true;
		}
	}
}
