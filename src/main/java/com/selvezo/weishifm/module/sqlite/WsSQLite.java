/*
 * Static entry points over one WsSQLiteManager for three stores: favourites, "loading" rows (which
 * carry loadSize and countSize) and "loaded" rows (which carry a localUrl). Overloads that take a
 * Music or a stored favourite or loaded row first copy it into an IndexItemDto, because the
 * manager's save methods only accept that type. The manager skips any id already present, so
 * repeated saves are harmless.
 */
package com.selvezo.weishifm.module.sqlite;

import android.content.Context;
import android.util.Log;

import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.RadioFavDto;
import com.selvezo.weishifm.module.dto.RadioLoadedDto;
import com.selvezo.weishifm.module.dto.RadioLoadingDto;
import com.selvezo.weishifm.module.musicplayer.Music;
import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * Static front for WsSQLiteManager. initSQLiteManager must run before any other method here, because
 * every call goes through mWsSQLiteManager.
 */
public class WsSQLite {

	private static WsSQLiteManager mWsSQLiteManager;
	
	private static final String TAG = "WsSQLite";
	
	public static void initSQLiteManager(Context context){
		
		Log.d(TAG,"初始化数据库管理器");
		// The null check means only the first context is used; later calls just log.
		if(mWsSQLiteManager == null){
			mWsSQLiteManager = WsSQLiteManager.getInstance(context);
			Log.d(TAG, "initSQL");
		}	
	}
	
	/**
	 * If initSQLiteManager has not run, mWsSQLiteManager is null and this and every other method
	 * throws NullPointerException.
	 */
	public static FinalDb getDb(){
		return mWsSQLiteManager.getDb();
	}
	
	//列表收藏
	public static boolean saveRadiosToFAv(List<IndexItemDto> list){
		return mWsSQLiteManager.saveRadiosToFav(list);
	}
	
	//单个收藏
	public static boolean saveRadioToFav(IndexItemDto dto){
		return mWsSQLiteManager.saveRadioToFav(dto);
	}
	
	/**
	 * Music uses different names: name becomes title, cover becomes img, and the Music's own url
	 * becomes medialist, while the url argument becomes the dto url. No account is copied.
	 */
	public static boolean saveRadioToFav(Music music,String url){
		IndexItemDto dto = new IndexItemDto();
		dto.setId(music.getId());
		dto.setBrief(music.getBrief());
		dto.setImg(music.getCover());
		dto.setLanmu(music.getLanmu());
		dto.setLength(music.getLength());
		dto.setPublishdate(music.getPublishdate());
		dto.setTitle(music.getName());
		dto.setMedialist(music.getUrl());
		dto.setBgImg(music.getBgImg());
		dto.setUrl(url);
		return mWsSQLiteManager.saveRadioToFav(dto);
	}
	
	//已缓存节目添加收藏
	public static boolean saveRadioToFav(RadioLoadedDto dto){
		
		// Copies a loaded row field by field; its localUrl is not carried over, so the favourite
		// keeps only the remote url and medialist.
		IndexItemDto cach  = new IndexItemDto();
		cach.setId(dto.getId());
		cach.setAccount(dto.getAccount());
		cach.setBrief(dto.getBrief());
		cach.setImg(dto.getImg());
		cach.setLanmu(dto.getLanmu());
		cach.setLength(dto.getLength());
		cach.setMedialist(dto.getMedialist());
		cach.setPublishdate(dto.getPublishdate());
		cach.setTitle(dto.getTitle());
		cach.setUrl(dto.getUrl());
		cach.setBgImg(dto.getBgimg());
		
		// The manager returns true whether or not a new row was written, so true does not mean the
		// id was new.
		return mWsSQLiteManager.saveRadioToFav(cach);
	}
	
	//遍历数据库收藏 返回收藏实体dto
	public static List<RadioFavDto> getFavRadios(){		
		return mWsSQLiteManager.getAllFavRadio();
	}

	public static List<RadioLoadedDto> getLoaded(){
		return mWsSQLiteManager.getAllLoadedRadio();
	}
	
	//遍历数据库收藏 返回节目ID
	public static List<String> getFavRadiosFlag(){
		
		return mWsSQLiteManager.getFavRadioFlags();
	}
	
	//收藏删除 根据ID
	public static void deletFavRadio(String id){
		mWsSQLiteManager.deletFavRadio(id);
	}
	
	//收藏所有删除
	public static void deletAllFavRadios(){
		mWsSQLiteManager.deletAllFavRadios();
	}
	
	//列表添加
	public static boolean saveRadiosToLoading(List<IndexItemDto> list){
		return mWsSQLiteManager.saveRadiosToLoading(list);
	}
	
	//单个添加
	public static boolean saveRadioToLoading(IndexItemDto dto){
		return mWsSQLiteManager.saveRadioToLoading(dto);
	}
	
	//当前播放对象
	public static boolean saveRadioToLoading(Music music,String url){
		
		// Uses the same Music-to-IndexItemDto mapping as the favourite overload, again without an
		// account.
		IndexItemDto dto = new IndexItemDto();
		dto.setId(music.getId());
		dto.setBrief(music.getBrief());
		dto.setImg(music.getCover());
		dto.setLanmu(music.getLanmu());
		dto.setLength(music.getLength());
		dto.setPublishdate(music.getPublishdate());
		dto.setTitle(music.getName());
		dto.setMedialist(music.getUrl());
		dto.setUrl(url);
		dto.setBgImg(music.getBgImg());
		return mWsSQLiteManager.saveRadioToLoading(dto);
	}
	
	public static boolean saveRadioToLoading(RadioFavDto dto){
		
		// No countSize is set on this dto, so the new loading row gets whatever getCountSize
		// returns for a fresh IndexItemDto.
		IndexItemDto indexDto = new IndexItemDto();
		indexDto.setId(dto.getId());
		indexDto.setAccount(dto.getAccount());
		indexDto.setBrief(dto.getBrief());
		indexDto.setImg(dto.getImg());
		indexDto.setLanmu(dto.getLanmu());
		indexDto.setLength(dto.getLength());
		indexDto.setMedialist(dto.getMedialist());
		indexDto.setPublishdate(dto.getPublishdate());
		indexDto.setTitle(dto.getTitle());
		indexDto.setUrl(dto.getUrl());
		indexDto.setBgImg(dto.getBgimg());
		return mWsSQLiteManager.saveRadioToLoading(indexDto);
	}
	
	//数据更新
	public static void upDataToLoading(RadioLoadingDto radioLoadingDto){
		
		// The whole row is written back through FinalDb.update, so every field of radioLoadingDto
		// replaces what is stored.
		mWsSQLiteManager.upDataToLoading(radioLoadingDto);
	}
	
	//遍历数据库loading 返回loading所有节目实体
	public static List<RadioLoadingDto> getLoading(){
		return mWsSQLiteManager.getAllLoadingRadio();
	}
	
	public static RadioLoadingDto getLoadingById(String id){
		return mWsSQLiteManager.getLoadingById(id);
	}
	
	//遍历数据库loading 返回loading节目ID
	public static List<String> getLoadingFlags(){
		return mWsSQLiteManager.getLoadingFlags();
	}
	
	//loading删除 根据ID
	public static void deletLoading(String id){
		mWsSQLiteManager.deletLoadingRadio(id);
	}
	
	//loading删除所有
	public static void deletAllLoading(){
		mWsSQLiteManager.deletAllLoadingRadios();
	}
	
	//存储至已缓存
	public static boolean saveRadioToLoaded(RadioLoadingDto dto){
		// Copies a loading row into the loaded store but leaves the loading row in place;
		// deletLoading must be called separately to remove it.
		return mWsSQLiteManager.saveRadioToLoaded(dto);
	}
	//loaded删除 根据id
	public static void deletLoadedRadio(String id){
		mWsSQLiteManager.deletLoadedRadio(id);
	}
	//Loaded删除所有
	public static void deletAllLoaded(){
		mWsSQLiteManager.deletAllLoadedRadios();
	}
	//loaded遍历所有id
	public static List<String> getLoadedFlags(){
		return mWsSQLiteManager.getLoadedFlags();
	}
	
	public static boolean saveRadiosToListening(List<IndexItemDto> list){
		return mWsSQLiteManager.saveRadiosToListening(list);
	}
	
}
