package com.selvezo.weishifm.utils;

import android.content.Context;

public class ScreenUtils {

	/**
	 * 读取应用可用的屏幕宽高
	 */
	public static ScreenParams initScreenParams(Context context) {
		int[] size = WindowSize.getWindowSize(context);
		ScreenParams params = new ScreenParams();
		params.setAppScreenW(size[0]);
		params.setAppScreenH(size[1]);
		return params;
	}
}
