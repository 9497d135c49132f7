// Stand-in for the JPush SDK: keeps the push service's stopped/resumed state in memory.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean sStopped;

	/**
	 * Empty here, unlike JPush, whose init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		sStopped = true;
	}

	public static void resumePush(Context context) {
		sStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}
}
