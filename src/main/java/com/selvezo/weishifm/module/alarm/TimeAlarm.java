/*
 * Process-wide sleep timer. startTimeAlarm counts down a number of minutes. It pauses running
 * downloads when about five seconds remain. At zero it reports the kill to analytics and finishes
 * all live activities. Calling start with the current minute value is ignored, while a new value
 * cancels and replaces the running timer. stopTimeAlarm resets the minutes and the separate flag
 * and time fields that callers set through the accessors.
 */
package com.selvezo.weishifm.module.alarm;

import android.content.Context;
import android.database.Cursor;
import android.os.CountDownTimer;

import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.UiUtils;
import com.umeng.analytics.MobclickAgent;

public class TimeAlarm {

	private static String TAG = "TimeAlarm";
	private static TimeAlarm mInstance;
	private CountDownTimer mCountDownTimer;
	/**
	 * Minutes of the active countdown, 0 when none; a repeated start with the same value is
	 * ignored by comparing against it.
	 */
	private int mCloseTime = 0;
	private Context mContext;
	private boolean mSetFlag;
	private int mSetTime;
	
	private DownloadManager mDownloadManager;
	private Cursor mCursor;
    private int mStatusColumnId;
    private int mIdColumnId;
	
	public TimeAlarm(Context context) {
		super();
		this.mContext = context;
		Log.d(TAG, "初始化TimeAlarm");
	}

	public static TimeAlarm getInstance(Context context){
		if (mInstance == null) {
			mInstance = new TimeAlarm(context);
		}
		return mInstance;
	}
	
	public void startTimeAlarm(int time){
		if (mCloseTime == time) {
			Log.d(TAG, "default");
			return;
		}
		
		mCloseTime = time;
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			Log.d(TAG, "cancle");
		}
		
		// Minutes become milliseconds with one-second ticks, e.g. 30 gives 1,800,000 ms; the int
		// product stays in range up to 35,791 minutes.
		mCountDownTimer = new CountDownTimer(time*1000*60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				//关闭app之前暂停正在进行的下载任务
				long leftTime = millisUntilFinished/1000;
				// Integer division truncates, so this fires on the tick whose remaining time is
				// between 5,000 and 5,999 ms.
				if (leftTime == 5){
					shutDownloading();
				}
			}
			@Override
			public void onFinish() {
				// Resets state first so that a later start with the same minutes is not ignored.
				stopTimeAlarm();
				//close app
				MobclickAgent.onKillProcess(mContext);
				UiUtils.finishAllALiveAcitity();
			}
		};
		mCountDownTimer.start();
		Log.d(TAG, "start");
	}
	
	public void stopTimeAlarm(){
		mCloseTime = 0;
		mSetFlag = false;
		mSetTime = 0;
		if (mCountDownTimer == null) {
			Log.d(TAG, "null");
			return;
		}
		
		mCountDownTimer.cancel();
		Log.d(TAG, "stop");
	}
	
	public static void initTimeAlarm(Context context){
		getInstance(context);
	}

	public boolean ismSetFlag() {
		return mSetFlag;
	}

	public void setmSetFlag(boolean mSetFlag) {
		this.mSetFlag = mSetFlag;
	}
	
	public int getmSetTime() {
		return mSetTime;
	}

	public void setmSetTime(int mSetTime) {
		this.mSetTime = mSetTime;
	}
	
	/**
	 * Pauses each download visible in the downloads UI whose status is running, querying through a
	 * fresh manager with access to all downloads.
	 */
	private void shutDownloading(){
		mDownloadManager = new DownloadManager(mContext.getContentResolver(),
				mContext.getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);
		
		mCursor = mDownloadManager.query(baseQuery);
		
		if (mCursor != null) {
			mIdColumnId = mCursor.getColumnIndexOrThrow("_id");
			mStatusColumnId = mCursor.getColumnIndexOrThrow("status");
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body is
			// skipped.
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()){
				// 状态2为正在下载
				if(mCursor.getInt(mStatusColumnId) == DownloadManager.STATUS_RUNNING){
					long loadingId = mCursor.getLong(mIdColumnId);
					mDownloadManager.pauseDownload(loadingId);
					Log.d(TAG, "loading_id:"+loadingId);
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		}
	}
	

}
