/*
 * Contract for a playback engine: transport controls and position queries, a listener for playback
 * events, and open, prev, next and random calls that each take a path.
 */
package com.selvezo.weishifm.module.musicplayer;

public interface PlayerEngine
{
	public void play();

	public void pause();

	public void stop();

	public void seekTo(int position);

	public boolean isPlaying();

	public void setListener(final PlayerEngineListener listener);

	public long getCurrentPosition();

	public long getDuration();

	/**
	 * 打开一个音频
	 */
	public void open(final String path);

	/**
	 * 上一个
	 */
	public void prev(String path);

	/**
	 * 下一个
	 */
	public void next(String path);

	/**
	 * 随机
	 */
	public void random(String path);

	/**
	 * 默认播放音频
	 */
	public void defaultPlay();
}
