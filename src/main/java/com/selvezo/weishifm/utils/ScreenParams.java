/*
 * Holds the app's screen width and height as two public int fields, which the plain getters and
 * setters also read and write.
 */
package com.selvezo.weishifm.utils;

public class ScreenParams {
	
	public int appScreenW;
	public int appScreenH;

	public int getAppScreenW() {
		return appScreenW;
	}

	public void setAppScreenW(int appScreenW) {
		this.appScreenW = appScreenW;
	}

	public int getAppScreenH() {
		return appScreenH;
	}

	public void setAppScreenH(int appScreenH) {
		this.appScreenH = appScreenH;
	}
	

}
