// Stand-in for the Umeng update SDK: an update service that always answers there is no newer version.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/** 后台检查：没有新版本，什么都不显示 */
	public static void update(Context context) {
	}

	/** 后替换前 */
	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** 在主线程告诉监听者没有新版本 */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateReturned(NO_UPDATE, null));
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse info) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
