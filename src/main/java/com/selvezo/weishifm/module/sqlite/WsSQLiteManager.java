/*
 * Wraps a FinalDb database named weishi_db holding three entity tables: RadioFavDto,
 * RadioLoadingDto and RadioLoadedDto. Each save method reads every id in its table, copies fields
 * from the incoming dto into a new entity and saves it only when the id is new, so a repeated save
 * writes nothing and still returns true. Favourite and loading saves also send an analytics event
 * through upEvent; loaded saves do not. Lookups and deletes go straight to FinalDb by entity class
 * or id.
 */
package com.selvezo.weishifm.module.sqlite;

import android.content.Context;

import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.RadioFavDto;
import com.selvezo.weishifm.module.dto.RadioLoadedDto;
import com.selvezo.weishifm.module.dto.RadioLoadingDto;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.StringUtils;
import net.tsz.afinal.FinalDb;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WsSQLiteManager {

	
	/**
	 * Held only so upEvent can pass a context to MobclickAgent.
	 */
	private Context mContext;
	private static WsSQLiteManager mInstance;
	/**
	 * Static and set in the constructor, so a direct new WsSQLiteManager replaces the database
	 * that every existing instance uses.
	 */
	private static FinalDb mDb;
	
	private static final String TAG = "WsSQLiteManager";
	
	public WsSQLiteManager(Context context){
		this.mContext = context;
		mDb = FinalDb.create(context, "weishi_db", true);
		Log.d(TAG, "init_save_db");
	}
	
	public static final WsSQLiteManager getInstance(Context context){
		
		// Lazy creation: the first context passed wins and later ones are ignored.
		if(mInstance == null){
			mInstance = new WsSQLiteManager(context);
		}		
		return mInstance;	
	}
	
	public FinalDb getDb(){
		return mDb;
	}
	
	/***************************************************************************************
	 * @return boolean
	 * @category Save radio to the database
	 **************************************************************************************/	
	
	public boolean saveRadioToFav(IndexItemDto dto){	
		
		Log.d(TAG,"save_fav id:"+dto.getId());
		RadioFavDto fav = new RadioFavDto();
		// Loads the whole favourites table to get its ids, so each save costs a full read.
		// Example: stored ids ["a","b"] and dto id "b" means contains is true, nothing is saved,
		// and true is still returned.
		List<String> ids = getFavRadioFlags();
		if(!ids.contains(dto.getId())){
			fav.setId(dto.getId());
			fav.setAccount(dto.getAccount());
			fav.setBrief(dto.getBrief());
			fav.setImg(dto.getImg());
			fav.setLanmu(dto.getLanmu());
			fav.setLength(dto.getLength());
			fav.setMedialist(dto.getMedialist());
			fav.setPublishdate(dto.getPublishdate());
			fav.setTitle(dto.getTitle());
			fav.setUrl(dto.getUrl());
			fav.setBgimg(dto.getBgImg());
			mDb.save(fav);
			// The event is sent only after a real insert, so duplicate saves are not counted.
			upEvent(dto.getLanmu(), dto.getTitle(), "fav");
		}
		
		// Every path returns true; a failure inside mDb.save can only surface as an exception.
		return true;	
	}
	
	public boolean saveRadiosToListening(List<IndexItemDto>list){
		return true;
	}
	
	public boolean saveRadiosToFav(List<IndexItemDto> list){
		
		// An empty list returns true. Each iteration rereads the table, so if an id appears twice
		// in the list, only its first occurrence is saved.
		boolean falg = true;
		for (IndexItemDto dto : list){
			falg = saveRadioToFav(dto);
			if(!falg){
				return falg;
			}
		}		
		return falg;		
	}

	/***************************************************************************************
	 * @return List<RadioFavDto>
	 * @category get all Radio in database
	 **************************************************************************************/
	
	public List<RadioFavDto> getAllFavRadio(){
		return mDb.findAll(RadioFavDto.class);
	}
	
	/***************************************************************************************
	 * @return void
	 * @category delete one Radio in database bu id
	 **************************************************************************************/
	
	public void deletFavRadio(String id){
		mDb.deleteById(RadioFavDto.class, id);
	}

	/***************************************************************************************
	 * @return void
	 * @category delete all Radio in database
	 **************************************************************************************/
	
	public void deletAllFavRadios(){
		mDb.deleteAll(RadioFavDto.class);
	}
	
	/***************************************************************************************
	 * @return List<String> 
	 * @category get all Radio in database by id
	 **************************************************************************************/
	
	public List<String> getFavRadioFlags(){
		// Ids come out in the order findAll returns the rows.
		List<String> ids = new ArrayList<String>();
		List<RadioFavDto> list = getAllFavRadio();
		for(RadioFavDto dto : list){
			ids.add(dto.getId());
		}
		return ids;
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 ************            weishi_loading_control
	 *********************************************************************************
	 *********************************************************************************/
	/***************************************************************************************
	 * @return boolean
	 * @category Save radio to the database
	 **************************************************************************************/
	 
	public boolean saveRadioToLoading(IndexItemDto dto){
		
		Log.d(TAG, "save_loading");
		RadioLoadingDto loading = new RadioLoadingDto();
		// Applies the same id check as saveRadioToFav, against the loading table instead.
		List<String> ids = getLoadingFlags();
		if(!(ids.contains(dto.getId()))){
			
			loading.setId(dto.getId());
			loading.setAccount(dto.getAccount());
			loading.setBrief(dto.getBrief());
			loading.setImg(dto.getImg());
			loading.setLanmu(dto.getLanmu());
			loading.setLength(dto.getLength());
			loading.setMedialist(dto.getMedialist());
			loading.setPublishdate(dto.getPublishdate());
			loading.setTitle(dto.getTitle());
			loading.setUrl(dto.getUrl());
			// New loading rows always start with loadSize 0, while countSize is taken from the
			// incoming dto.
			loading.setLoadSize(0L);
			loading.setCountSize(dto.getCountSize());
			loading.setBgimg(dto.getBgImg());
			mDb.save(loading);
			upEvent(dto.getLanmu(), dto.getTitle(), "load");
		}
		
		return true;
	}
	
	/**
	 * Behaves like saveRadiosToFav: an empty list returns true, and a repeated id within the list
	 * is saved once.
	 */
	public boolean saveRadiosToLoading(List<IndexItemDto> list){
		boolean falg = true;
		for (IndexItemDto dto : list){
			falg = saveRadioToLoading(dto);
			if(!falg){
				return falg;
			}
		}		
		return falg;		
	}
	
	/***********************************************************************
	 * @param loadingDto
	 * @return void
	 * @category updata
	 ***********************************************************************/
	
	public void upDataToLoading(RadioLoadingDto loadingDto){
		// Writes the entity back by its id, so the caller must pass a row that was read or saved
		// earlier with the same id.
		mDb.update(loadingDto);
	}
	

	/***************************************************************************************
	 * @return List<RadioLoadingDto>
	 * @category get all Radio in database
	 **************************************************************************************/
	
	public List<RadioLoadingDto> getAllLoadingRadio(){
		return mDb.findAll(RadioLoadingDto.class);
	}
	
	public RadioLoadingDto getLoadingById(String id){
		return mDb.findById(id, RadioLoadingDto.class);
	}
	
	/***************************************************************************************
	 * @return List<RadioLoadingDto>
	 * @category get Radios in database by title
	 **************************************************************************************/
	
	public List<RadioLoadingDto> getLoadingByTitle(String title){
		// escape single quotes so the title stays a string literal in the where clause
		String safeTitle = title == null ? null : title.replace("'", "''");
		// Example: title Tom's becomes Tom''s, giving the clause title = 'Tom''s'.
		return mDb.findAllByWhere(RadioLoadingDto.class, "title = '" + safeTitle + "'");
	}
	
	/***************************************************************************************
	 * @return void
	 * @category delete one Radio in database bu id
	 **************************************************************************************/
	
	public void deletLoadingRadio(String id){
		mDb.deleteById(RadioLoadingDto.class, id);
	}

	/***************************************************************************************
	 * @return void
	 * @category delete all Radio in database
	 **************************************************************************************/
	
	public void deletAllLoadingRadios(){
		mDb.deleteAll(RadioLoadingDto.class);
	}
	
	/***************************************************************************************
	 * @return List<String> 
	 * @category get all Radio in database by id
	 **************************************************************************************/
	
	public List<String> getLoadingFlags(){
		List<String> ids = new ArrayList<String>();
		List<RadioLoadingDto> list = getAllLoadingRadio();
		for(RadioLoadingDto dto : list){
			ids.add(dto.getId());
		}
		return ids;
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 ************            weishi_loaded_control
	 *********************************************************************************
	 *********************************************************************************/
	
	public boolean saveRadioToLoaded(RadioLoadingDto dto){
		
		Log.d(TAG, "save_loaded");
		RadioLoadedDto Loaded = new RadioLoadedDto();
		List<String> ids = getLoadedFlags();
		// Checks only the loaded table; the source row stays in the loading table.
		if(!(ids.contains(dto.getId()))){
			
			Loaded.setId(dto.getId());
			Loaded.setAccount(dto.getAccount());
			Loaded.setBrief(dto.getBrief());
			Loaded.setImg(dto.getImg());
			Loaded.setLanmu(dto.getLanmu());
			Loaded.setLength(dto.getLength());
			Loaded.setMedialist(dto.getMedialist());
			// localUrl exists only on loading and loaded rows, so this is where the local file
			// location moves across; loadSize and countSize are not copied.
			Loaded.setLocalUrl(dto.getLocalUrl());
			Loaded.setPublishdate(dto.getPublishdate());
			Loaded.setTitle(dto.getTitle());
			Loaded.setUrl(dto.getUrl());
			Loaded.setBgimg(dto.getBgimg());
			// Unlike the favourite and loading saves, no analytics event is sent here.
			mDb.save(Loaded);		
		}
		
		return true;
	}
	
	/***************************************************************************************
	 * @return List<RadioLoadedDto>
	 * @category get all Radio in database
	 **************************************************************************************/
	
	public List<RadioLoadedDto> getAllLoadedRadio(){
		return mDb.findAll(RadioLoadedDto.class);
	}
	
	/***************************************************************************************
	 * @return void
	 * @category delete one Radio in database bu id
	 **************************************************************************************/
	
	public void deletLoadedRadio(String id){
		mDb.deleteById(RadioLoadedDto.class, id);
	}

	/***************************************************************************************
	 * @return void
	 * @category delete all Radio in database
	 **************************************************************************************/
	
	public void deletAllLoadedRadios(){
		mDb.deleteAll(RadioLoadedDto.class);
	}
	
	/***************************************************************************************
	 * @return List<String> 
	 * @category get all Radio in database by id
	 **************************************************************************************/
	
	public List<String> getLoadedFlags(){
		// Builds the id list that saveRadioToLoaded uses to skip duplicates.
		List<String> ids = new ArrayList<String>();
		List<RadioLoadedDto> list = getAllLoadedRadio();
		for(RadioLoadedDto dto : list){
			ids.add(dto.getId());
		}
		return ids;
	}
	
	/**
	 * Sends one MobclickAgent event whose id is derived from lanmu by StringUtils.getEventStr,
	 * with the action ("fav" or "load" from the callers here) and the programme title as
	 * attributes.
	 */
	private void upEvent(String lanmu, String title, String type){
		HashMap<String, String> map=new HashMap<String, String>();
        map.put("type", type);
        map.put("name", title);
        String id = StringUtils.getEventStr(lanmu);
        MobclickAgent.onEvent(mContext, id, map);
	} 
}
