/*
 * Lazily created, process-wide holder for one PlayerEngineListener: LivePlayer stores its callback
 * here when built, and MusicService reads it on each start command to forward engine events.
 */
package com.selvezo.weishifm.module.musicplayer;

public class AppMusicPlayer {

	private static AppMusicPlayer instance = null;

	private PlayerEngineListener mPlayerEngineListener;

	private AppMusicPlayer() {
	}

	public static AppMusicPlayer getInstance() {
		if (instance == null) {
			synchronized (AppMusicPlayer.class) {
				if (instance == null) {
					instance = new AppMusicPlayer();
				}
			}
		}
		return instance;
	}

	public PlayerEngineListener getmPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	public void setmPlayerEngineListener(
			PlayerEngineListener mPlayerEngineListener) {
		this.mPlayerEngineListener = mPlayerEngineListener;
	}
}
