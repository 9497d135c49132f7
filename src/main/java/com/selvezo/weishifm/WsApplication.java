/*
 * Application subclass that runs once per process to set up app-wide singletons with itself as
 * context, and keeps a static reference that getApplication returns to code without a context. It
 * also loads the stored Wi-Fi-only choice, sets the analytics session gap and starts JPush,
 * turning push on when no push setting is stored. getDeviceInfo builds a small JSON identity
 * string from telephony and Wi-Fi data.
 */
package com.selvezo.weishifm;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.selvezo.weishifm.module.alarm.TimeAlarm;
import com.selvezo.weishifm.module.cache.WsCache;
import com.selvezo.weishifm.module.share.weixin.WeixinApi;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.set.SetUserActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WsApplication extends Application {

	private static final String TAG = "MainApplication";

	private static Application mApp = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// Set first so getApplication returns this instance from here on, including during the
		// init calls below.
		mApp = this;
		
		//初始化操作
		WsCache.intCacheManager(mApp);
		Session.initSession(mApp);
		TimeAlarm.initTimeAlarm(mApp);
		WsSQLite.initSQLiteManager(mApp);
		WeixinApi.init(mApp);
		// the stored Wi-Fi-only choice, which the download buttons read
		SetUserActivity.mWifiFlag = SharePersistent.getInstance().getBoolean(mApp, "wifiSet", true);
		
		//统计会话间隔30s
		MobclickAgent.setSessionContinueMillis(1000*30);
		
		// 极光推送注册
		JPushInterface.init(mApp);
		// 0 is the default for a missing key and means no push choice was saved; storing 2 and
		// resuming push makes this run once unless the value is set back to 0.
		int v = SharePersistent.getInstance().getInt(mApp, "tuisongSet", 0);
		if (v==0) {
			SharePersistent.getInstance().putInt(mApp, "tuisongSet", 2);
			JPushInterface.resumePush(mApp);
			Log.d(TAG, "推送缓存值为空，设置默认重启推送！");
		}
	}

	public static Application getApplication() {
		return mApp;
	}

	/**
	 * 获得包含mac与device_id的设备信息JSON字符串
	 */
	public static String getDeviceInfo(Context context) {
		// The device id falls back to the MAC address, then to ANDROID_ID, each tried only when
		// the previous value is null or empty. Any exception, such as a missing permission, makes
		// the method return null.
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
