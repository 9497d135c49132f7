/*
 * Reports whether Wi-Fi is connected, as 1 for connected and 0 otherwise, by reading the Wi-Fi
 * network state from the system connectivity service.
 */
package com.selvezo.weishifm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Verify {
	
	/* 检查网络连接状态
	 * @param context 上下文参数
	 * @return WIFI连接 返回1 <br> 否则返回0
	 * */
	public static int verifyConnectionType(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state_wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == state_wifi) {
			return 1;
		}
		return 0;
	}
}
