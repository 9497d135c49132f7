/*
 * Lays out the app's storage folders, sets up the shared ImageLoader and clears cached files.
 * getCacheDir maps a type constant to a folder under external storage when WsCacheUtil reports an
 * SD card, and under the app's files directory otherwise. The single instance creates the folders,
 * then a memory cache held in a static field, then passes that cache to ImageLoader, so clearing
 * it also empties ImageLoader's in-memory images.
 */
package com.selvezo.weishifm.module.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.WsApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * 缓存管理器
 * 
 */
public class WsCacheManager{
	private static final String TAG = "WsCacheManager";
	
	public static final int ROOT = -1;//根目录
	public static final int CACHE_FOLDER = 0;//普通缓存目录
	public static final int CACHE_TYPE_IMAGE = 1;
	public static final int CACHE_TYPE_JSON = 2;
	public static final int MAIN_SET_JSON = 3;//主配置文件
	public static final int CACHE_TYPE_JSON_RADIO = 4;
	public static final int CACHE_TYPE_JSON_LIST = 5;
	public static final int DOWNLOAD_MUSIC = 6;//音频文件文件夹
	private static final String DIR_MAIN_SET = "/mainset";//主配置文件目录
	private static final String DIR_CACHE = "/cache";//普通缓存目录
	private static final String DIR_MUSIC = "/music";//音频文件目录
	public static final String CACH_DIRECTORY = "/weishi";//存放缓存的文件夹名称
	private static WsCacheManager mInstance;
	private Context mContext;
	private static MemoryCacheAware<String, Bitmap> mMemoryCache = null;

	
	
	public WsCacheManager(Context context) {
		mContext = context;
		// Order matters: initImageLoader reads mMemoryCache, so the cache must exist before it
		// runs.
		initCacheFolder();
		mMemoryCache = createMemoryCache();
		initImageLoader();
	}

	
	/**
	 * 获取单例引用
	 * @return
	 */
	public final static WsCacheManager getInstance(Context context) {
		// Only the first call's context is kept; later calls return the existing instance whatever
		// context they pass.
		if (mInstance == null) {
			mInstance = new WsCacheManager(context);
		}
		return mInstance;
	}
	
	/**
	 * 初始化缓存文件夹
	 */
	private void initCacheFolder(){
		// Types without their own subfolder resolve to the base directory, so several entries name
		// the same folder; mkdirs is skipped once it exists.
		int[] types = {CACHE_FOLDER,CACHE_TYPE_IMAGE,CACHE_TYPE_JSON,MAIN_SET_JSON,DOWNLOAD_MUSIC,CACHE_TYPE_JSON_RADIO,CACHE_TYPE_JSON_LIST};
		for(int cacheType:types){
			String CacheFolder = getCacheDir(cacheType);
			File file = new File(CacheFolder);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		//设置SdCard不扫描根目录图片
		String rootFolder = getCacheDir(ROOT);
		// The media scanner skips folders holding a .nomedia file, keeping cached images out of
		// galleries; a creation failure is only printed.
		File rootFile = new File(rootFolder,".nomedia");
		if(!rootFile.exists()){
			try {
				rootFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取对应类型的缓存文件夹
	 * @param cacheType 缓存类型
	 * @return 返回缓存所在文件夹的路径
	 */
	public static String getCacheDir(int cacheType){
		String cacheDir = "";
		if(WsCacheUtil.ExistSd()){
			cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + CACH_DIRECTORY;
		}else{
			cacheDir = WsApplication.getApplication().getFilesDir().getAbsolutePath();
		}
		// ROOT, CACHE_TYPE_IMAGE, CACHE_TYPE_JSON, CACHE_TYPE_JSON_RADIO and CACHE_TYPE_JSON_LIST
		// add no suffix. Example with an SD card: CACHE_FOLDER gives <external>/weishi/cache;
		// without one it gives <filesDir>/cache.
		switch(cacheType){
		case CACHE_FOLDER:
			cacheDir += DIR_CACHE;
			break;
		case MAIN_SET_JSON:
			cacheDir += DIR_MAIN_SET;
			break;
		case DOWNLOAD_MUSIC:
			cacheDir += DIR_MUSIC;
			break;
		}
		return cacheDir;
	}
	
	
	/**
	 * 清除所有缓存
	 */
	public void clearAllCache(){
		//在新线程中删除本地文件
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				clearAllCacheFiles();
			}
		}).start();
	}
	
	
	/**
	 * 清除内存和SD卡中的缓存
	 */
	private synchronized boolean clearAllCacheFiles(){
		// Synchronized, so two clear threads started close together delete files one after the
		// other.
		Long time = System.currentTimeMillis();
		//清除内存缓存
		mMemoryCache.clear();
		
		//清除SD卡中的缓存
		if(WsCacheUtil.ExistSd()){
			String CacheFolder = WsCacheManager.getCacheDir(WsCacheManager.CACHE_FOLDER);
			// Cleared only when an SD card is present, because otherwise this path equals the
			// files-directory path cleared next.
			WsCacheUtil.delAllFile(CacheFolder);
		}
		//清除手机存储中的缓存
		String  phoneFilePath = WsApplication.getApplication().getFilesDir().getAbsolutePath() + WsCacheManager.DIR_CACHE;
		WsCacheUtil.delAllFile(phoneFilePath);
		// Integer division to whole seconds, so a 1500 ms run logs 1.
		time = (System.currentTimeMillis() - time)/1000;
		Log.d(TAG, "清除缓存完毕，用时"+time+"秒");
		return true;
	} 
	
	
	/**
	 * 初始化ImageLoader
	 */
	public void initImageLoader(){
		// Priority 3 (NORM_PRIORITY minus 2); disc cache capped at 20 MB with MD5 file names;
		// empty-URI or failed loads show cctv_logo.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.discCacheSize(20*1024*1024)
		.memoryCache(mMemoryCache)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.cctv_logo).showImageOnFail(R.drawable.cctv_logo).build())
		.build();
		ImageLoader.getInstance().init(config);
	} 
	
	
	
	private static MemoryCacheAware<String, Bitmap> createMemoryCache() {
		MemoryCacheAware<String, Bitmap> memoryCache;
		// Use 1/8th of the available memory for this memory cache.
		final long memoryCacheSize = Runtime.getRuntime().maxMemory() / 8;
		Log.d(TAG,"内存缓存总大小为"+ (int)(memoryCacheSize/1024/1024)+"MB");
		// GINGERBREAD is API 9; older devices fall back to LRULimitedMemoryCache with the same
		// byte limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache((int)memoryCacheSize);
		} else {
			memoryCache = new LRULimitedMemoryCache((int)memoryCacheSize);
		}
		return memoryCache;
	}
	
}
