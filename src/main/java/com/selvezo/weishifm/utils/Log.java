package com.selvezo.weishifm.utils;

import com.selvezo.weishifm.BuildConfig;

/**
 * 日志工具，只在调试版本输出
 */
public class Log {

	public static String makeTag(Class<?> cls, boolean simpleName) {
		return simpleName ? cls.getSimpleName() : cls.getName();
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) android.util.Log.v(tag, String.valueOf(msg));
	}
}
