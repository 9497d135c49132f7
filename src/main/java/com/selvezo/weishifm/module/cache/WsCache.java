/*
 * Static front that holds one shared WsCacheManager and forwards cache clearing to it.
 */
package com.selvezo.weishifm.module.cache;

import android.content.Context;
import android.util.Log;

public class WsCache{
	private static final String TAG = "WsCache";
	
	private static WsCacheManager mWsCacheManager;
	
	/**
	 * 初始化缓存管理器
	 * @param context
	 */
	public static void intCacheManager(Context context){
		Log.d(TAG, "初始化缓存管理器");
		if(mWsCacheManager == null)
			mWsCacheManager = WsCacheManager.getInstance(context);
	}
	
	/**
	 * 清除所有的缓存
	 */
	public static void clearAllCache(){
		// intCacheManager must run first, or this field is still null here.
		mWsCacheManager.clearAllCache();
	}
}
