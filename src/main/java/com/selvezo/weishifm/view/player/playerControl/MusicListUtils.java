/*
 * Keeps one process-wide play queue of Music items plus mCurIndex, the position of the current
 * one. The init methods convert the various radio DTOs into Music entries and then set mListSize.
 * Most of them clear the queue first, but initNetworkPlayUrl appends to it. The navigation methods
 * move mCurIndex, wrapping or picking at random using mListSize, and return the entry there. When
 * the lookup throws, they fall back to the first entry.
 */
package com.selvezo.weishifm.view.player.playerControl;

import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.RadioDto;
import com.selvezo.weishifm.module.dto.RadioFavDto;
import com.selvezo.weishifm.module.dto.RadioLoadedDto;
import com.selvezo.weishifm.module.musicplayer.Music;
import com.selvezo.weishifm.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicListUtils {
	private static String TAG = "MusicListUtils";
	/**
	 * Created eagerly at class load and never reassigned in this class, so the null check in
	 * getInstance does not fire here.
	 */
	private static MusicListUtils instance = new MusicListUtils();

	public static MusicListUtils getInstance() {
		if (instance == null) {
			instance = new MusicListUtils();
		}
		return instance;
	}


	private int mCurIndex = 0;
	/**
	 * This is a cached queue size used by the wraparound and random methods, and it is refreshed
	 * only by the init methods.
	 */
	private int mListSize = 0;
	private ArrayList<Music> mMusicList = new ArrayList<Music>();

	public void clearPlayList() {
		mMusicList.clear();
	}

	public int getListSize() {
		return mMusicList.size();
	}

	/* 网络直接播放 init playlist */
	public void initNetworkPlayUrl(ArrayList<IndexItemDto> musiclist) {
		// Appends to whatever is already queued, unlike the other init methods. Call clearPlayList
		// first to get a fresh queue. The media list goes into the playback URL and the item's
		// page URL goes into RadioUrl.
		Music music;
		for (IndexItemDto dto : musiclist) {
			music = new Music();
			music.setId(dto.getId());
			music.setName(dto.getTitle());
			music.setLength(dto.getLength());
			music.setUrl(dto.getMedialist());
			music.setBrief(dto.getBrief());
			music.setLanmu(dto.getLanmu());
			music.setPublishdate(dto.getPublishdate());
			music.setCover(dto.getImg());
			music.setRadioUrl(dto.getUrl());
			music.setBgImg(dto.getBgImg());
			mMusicList.add(music);
		}
		mListSize = mMusicList.size();
		Log.d(TAG, "initNetworkPlayUrl==>size:" + mListSize);
	}

	/**
	 * Replaces the queue with this single entry. Unlike initNetworkPlayUrl, it sets no background
	 * image.
	 */
	public void initNetworkTile(IndexItemDto dto) {
		mMusicList.clear();
		// init playlist
		Music music = new Music();
		music.setId(dto.getId());
		music.setName(dto.getTitle());
		music.setLength(dto.getLength());
		music.setUrl(dto.getMedialist());
		music.setBrief(dto.getBrief());
		music.setLanmu(dto.getLanmu());
		music.setPublishdate(dto.getPublishdate());
		music.setCover(dto.getImg());
		music.setRadioUrl(dto.getUrl());
		mMusicList.add(music);
		mListSize = mMusicList.size();
	}

	/**
	 * Replaces the queue with one entry built from a RadioDto, using its media URL. No RadioUrl is
	 * set here.
	 */
	public void initIndexTile(RadioDto dto) {
		mMusicList.clear();
		// init playlist
		Music music = new Music();
		music.setId(dto.getId());
		music.setName(dto.getTitle());
		music.setLength(dto.getLength());
		music.setUrl(dto.getMediaurl());
		music.setBrief(dto.getBrief());
		music.setLanmu(dto.getLanmu());
		music.setPublishdate(dto.getPublishdate());
		music.setCover(dto.getImg());
		music.setBgImg(dto.getBgimg());
		mMusicList.add(music);
		mListSize = mMusicList.size();
	}

	/* 本地直接播放 init playlist */
	public void initLocalPlays(List<RadioLoadedDto> loadeds) {
		mMusicList.clear();
		Log.e(TAG,"initLocalPlays:"+ loadeds.size());
		for (RadioLoadedDto dto : loadeds) {
			initLocalPlayUrl(dto);
		}
		mListSize = mMusicList.size();
	}

	/**
	 * Appends one entry holding both the local file path and the remote media URL. It leaves
	 * mListSize for the caller to update, as initLocalPlays does after its loop.
	 */
	public void initLocalPlayUrl(RadioLoadedDto dto) {
		Music music = new Music();
		music.setId(dto.getId());
		music.setCover(dto.getImg());
		music.setName(dto.getTitle());
		music.setLocalUrl(dto.getLocalUrl());
		music.setUrl(dto.getMedialist());
		music.setLength(dto.getLength());
		music.setLanmu(dto.getLanmu());
		music.setPublishdate(dto.getPublishdate());
		music.setRadioUrl(dto.getUrl());
		mMusicList.add(music);
	}
	
	/* 收藏直接播放 init playlist */
	public void initFavPlays(List<RadioFavDto> loadeds) {
		mMusicList.clear();
		Log.e(TAG,"initFavPlays:"+ loadeds.size());
		for (RadioFavDto dto : loadeds) {
			initFavPlayUrl(dto);
		}
		mListSize = mMusicList.size();
	}

	/**
	 * Like initLocalPlayUrl but without a local path, and mListSize is likewise updated by
	 * initFavPlays.
	 */
	public void initFavPlayUrl(RadioFavDto dto) {
		Music music = new Music();
		music.setId(dto.getId());
		music.setCover(dto.getImg());
		music.setName(dto.getTitle());
		music.setUrl(dto.getMedialist());
		music.setLength(dto.getLength());
		music.setLanmu(dto.getLanmu());
		music.setPublishdate(dto.getPublishdate());
		music.setRadioUrl(dto.getUrl());
		mMusicList.add(music);
	}

	/**
	 * Any lookup failure resets the index to the first entry. For example, with 3 items, position
	 * 5 returns item 0 with mCurIndex 0. On an empty queue the fallback get(0) throws out of the
	 * method.
	 */
	public Music getPlayMusic(int position) {
		Music music;
		try {
			mCurIndex = position;
			Log.d(TAG, "getPlayMusic==>position:" + position);
			music = mMusicList.get(position);
		} catch (Exception e) {
			mCurIndex = 0;
			Log.d(TAG, "getPlayMusic==>position:" + 0);
			music = mMusicList.get(0);
		}
		return music;
	}

	/**
	 * getRandomNumber also sets mCurIndex. With mListSize 0, nextInt throws and the catch falls
	 * back to get(0) without resetting mCurIndex.
	 */
	public Music getAShakePlayMusic() {
		Music music;
		try {
			mCurIndex = getRandomNumber();
			Log.d(TAG, "getAShakePlayMusic==>position:" + mCurIndex);
			music = mMusicList.get(mCurIndex);
		} catch (Exception e) {
			Log.d(TAG, "getAShakePlayMusic==>position:" + 0);
			music = mMusicList.get(0);
		}
		return music;
	}

	/**
	 * Returns the entry after position. With 4 items, position 2 gives index 3. With 3 items it
	 * falls back to item 0, but mCurIndex stays 3, so the next getNextPlayMusic wraps to 0.
	 */
	public Music getPositon(int position) {
		position++;

		Music music;
		try {
			mCurIndex = position;
			Log.d(TAG, "getPreviousPlayMusic==>position:" + mCurIndex);
			music = mMusicList.get(mCurIndex);
		} catch (Exception e) {
			music = mMusicList.get(0);
		}
		return music;
	}

	/**
	 * Steps back and wraps to the last entry. For example, index 0 with 4 items goes to -1 and
	 * then to 3.
	 */
	public Music getPreviousPlayMusic() {
		Music music;
		try {
			mCurIndex--;
			if (mCurIndex < 0) {
				mCurIndex = mListSize - 1;
			}
			Log.d(TAG, "getPreviousPlayMusic==>position:" + mCurIndex);
			music = mMusicList.get(mCurIndex);
		} catch (Exception e) {
			music = mMusicList.get(0);
		}
		return music;
	}

	/**
	 * Steps forward and wraps to the start. For example, index 3 with 4 items reaches 4, which is
	 * more than 3, so it becomes 0.
	 */
	public Music getNextPlayMusic() {
		Music music;
		try {
			mCurIndex++;
			if (mCurIndex > (mListSize - 1)) {
				mCurIndex = 0;
			}
			Log.d(TAG, "getNextPlayMusic==>position:" + mCurIndex);
			music = mMusicList.get(mCurIndex);
		} catch (Exception e) {
			music = mMusicList.get(0);
		}
		return music;
	}

	/**
	 * nextInt yields 0 to mListSize - 1. With one item it always returns 0, and with zero items
	 * nextInt throws IllegalArgumentException. The result is also stored as the current index.
	 */
	public int getRandomNumber() {
		int position;
		Random random = new Random();
		position = random.nextInt(mListSize);
		// pick a different track than the current one when there is a choice
		while (mListSize > 1 && mCurIndex == position) {
			position = random.nextInt(mListSize);
		}
		mCurIndex = position;
		return position;
	}
}
