package com.selvezo.weishifm.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class WindowSize {

	/**
	 * 屏幕宽高，单位像素：{宽, 高}
	 */
	public static int[] getWindowSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
