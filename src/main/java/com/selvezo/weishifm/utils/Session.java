/*
 * Keeps app-wide runtime state in one lazily created shared instance: home configuration and index
 * data, exit and playback flags, several addresses, the current Music and two item lists. Every
 * caller goes through getInstence, so all screens read and write the same fields. Only the
 * ConfigDto and IndexDto accessors lock on the instance; the other fields are read and written
 * without locking.
 */
package com.selvezo.weishifm.utils;

import android.content.Context;

import com.selvezo.weishifm.module.dto.ConfigDto;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.musicplayer.Music;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	private static final String TAG = "Session";
	
	private Context mContext;

	private static Session mSession;
	/**
	 * Creates the instance on the first call only. A context passed on a later call is ignored,
	 * and if the no-argument overload ran first, the stored context stays null.
	 */
	public static Session getInstence(Context context)
	{
		if (mSession == null)
		{
			mSession = new Session(context);
		}
		return mSession;
	}
	public static Session getInstence()
	{
		if (mSession == null)
		{
			mSession = new Session();
		}
		return mSession;
	}

	public static void initSession(Context context)
	{
		getInstence(context);
	}

	private ConfigDto mConfigDto = new ConfigDto();// 首页配置
	
	private IndexDto mIndexDto = new IndexDto();

	public void setMainSet(ConfigDto dto)
	{
		// Locking on this pairs with getMainSet, so a reader sees either the old or the new
		// reference. The returned ConfigDto is the stored object itself, not a copy.
		synchronized (this)
		{
			mConfigDto = dto;
		}
	}

	public ConfigDto getMainSet()
	{
		synchronized (this)
		{
			return mConfigDto;
		}
	}

	public IndexDto getmIndexDto()
	{
		synchronized (this)
		{
			return mIndexDto;
		}
	}

	public void setmIndexDto(IndexDto mIndexDto)
	{
		synchronized (this)
		{
			this.mIndexDto = mIndexDto;
		}
	}
	
	private boolean mExitFlag;//退出标志位
	private int mExitTime;

	public boolean ismExitFlag()
	{
		return mExitFlag;
	}

	public void setmExitFlag(boolean mExitFlag)
	{
		this.mExitFlag = mExitFlag;
	}

	public int getmExitTime()
	{
		return mExitTime;
	}

	public void setmExitTime(int mExitTime)
	{
		this.mExitTime = mExitTime;
	}
	
	/**
	 * These start as empty strings, so their getters return null only if a caller has set null.
	 */
	private String rootpageUrl = "";//分享地址
	private String relative = "";//相关地址
	private String search = "";//搜索地址

	public String getRootpageUrl()
	{
		return rootpageUrl;
	}

	public void setRootpageUrl(String rootpageUrl)
	{
		this.rootpageUrl = rootpageUrl;
	}

	public String getRelative()
	{
		return relative;
	}

	public void setRelative(String relative)
	{
		this.relative = relative;
	}

	public String getSearch()
	{
		return search;
	}

	public void setSearch(String search)
	{
		this.search = search;
	}
	
	private boolean mPlayFlag  = false;//播放音频了
	private boolean mDoneExit = false;//是否退出

	public boolean ismPlayFlag()
	{
		return mPlayFlag;
	}

	public void setmPlayFlag(boolean mPlayFlag)
	{
		this.mPlayFlag = mPlayFlag;
	}

	public boolean ismDoneExit()
	{
		return mDoneExit;
	}

	public void setmDoneExit(boolean mDoneExit)
	{
		this.mDoneExit = mDoneExit;
	}
	private Music music = new Music();
	public Music getMusic() {
		return music;
	}

	public void setMusic(Music music) {
		this.music = music;
	}
	
	private int mMusicFlag = 0;
	
	public int getmMusicFlag() {
		return mMusicFlag;
	}
	
	public void setmMusicFlag(int mMusicFlag) {
		this.mMusicFlag = mMusicFlag;
	}
	
	private List<IndexItemDto> shoutingList = new ArrayList<IndexItemDto>();
	/**
	 * Returns the stored list itself, so a caller that adds or removes items changes the list
	 * every other caller sees.
	 */
	public List<IndexItemDto> getShoutingList() {
		return shoutingList;
	}


	public void setShoutingList(List<IndexItemDto> shoutingList) {
		this.shoutingList = shoutingList;
	}
	
    private List<IndexItemDto> mpshoutingList = new ArrayList<IndexItemDto>();
	public List<IndexItemDto> getMpshoutingList() {
		return mpshoutingList;
	}

	public void setMpshoutingList(List<IndexItemDto> mpshoutingList) {
		this.mpshoutingList = mpshoutingList;
	}


	/**
	 * Starts as null, unlike the address fields, which start empty.
	 */
	private String from;

	public String getFrom() {
		return from;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	private String typeUrl = "";
	
	public String getTypeUrl() {
		return typeUrl;
	}


	public void setTypeUrl(String typeUrl) {
		this.typeUrl = typeUrl;
	}
	
	/**
	 * 播放模式
	 */
	private int mPlayType  = 0;
	
	public int getmPlayType() {
		return mPlayType;
	}


	public void setmPlayType(int mPlayType) {
		this.mPlayType = mPlayType;
	}
	
	
	private Session(Context context)
	{
		this.mContext = context;

		Log.d(TAG, "初始化UmSession");
	}
	private Session(){
		
	}
}
