/*
 * Launch screen that shows a one-time intro layout with a start button on the first run, and
 * otherwise goes straight to the loading layout. Either path then requests the main configuration.
 * Whichever way that request ends, it requests the index file next, and once the index request
 * ends the main activity group is opened. The stored first_start flag picks the layout and is
 * cleared only when the intro button is clicked. Both callbacks reuse the mHttp task, so it must
 * exist before the main request starts.
 */
package com.selvezo.weishifm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvezo.weishifm.module.dto.ConfigDto;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.network.HttpTask;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.MainActivityGroup;
import net.tsz.afinal.http.AjaxCallBack;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends BaseActivity{
	private static String TAG = "StartActivity";
	private ImageButton mStartLauncherBt;
	private HttpTask mHttp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFirstStart()) {
			//启动界面
			setContentView(R.layout.activity_first_enter);
			findViews();
			setListeners();
		}else {
			setContentView(R.layout.activity_start);
			MobclickAgent.updateOnlineConfig(this);
			//获取主配置信息
			mHttp = new HttpTask(this);
			mHttp.startMainSetReq(new ReqMainCallBack(this));
		}
	}
	
	//是否首次启动app
	private boolean isFirstStart(){
		// A missing key reads as true, so a fresh install counts as a first start until the intro
		// button writes false.
		boolean firstStart = SharePersistent.getInstance().
				getBoolean(this, "first_start", true);
		return firstStart;
	}

	/**
	 * Only starts MainActivityGroup; finish is not called here.
	 */
	private void goToNextActivity(){
		Intent indexIntent = new Intent(this, MainActivityGroup.class);
		startActivity(indexIntent);
	}
	
	@Override
	protected void findViews() {
		mStartLauncherBt = (ImageButton)findViewById(R.id.start_lancher);
	}

	@Override
	protected void setListeners() {
		mStartLauncherBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//启动界面初始化完成,记录已非首次启动
				SharePersistent.getInstance().putBoolean(
						StartActivity.this, "first_start", false);
				
				// Swaps in the loading layout and repeats the non-first-start path from onCreate,
				// so both branches reach the same request chain.
				setContentView(R.layout.activity_start);
				MobclickAgent.updateOnlineConfig(StartActivity.this);
				
				//获取主配置信息
				mHttp = new HttpTask(StartActivity.this);
				mHttp.startMainSetReq(new ReqMainCallBack(StartActivity.this));
			}
		});
	}	
	
	/**
	 * Handles the main configuration request; success and failure both go on to the index request,
	 * so the app proceeds on a network error with whatever JsonAPI can read back.
	 */
	public class ReqMainCallBack extends AjaxCallBack{
		private Context mContext;
		
		public ReqMainCallBack(Context context) {
			super();
			this.mContext = context;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			Log.e(TAG, "开始下载主配置文件！");
		}
		
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			
			//读取本地缓存
			ConfigDto config = JsonAPI.readMainSetJson(mContext); 
			if (config == null){
				Log.e(TAG, "下载主配置文件成功！==>null");
			}
			Log.e(TAG, "下载主配置文件成功！" + t.toString());
			
			//开始请求首页配置文件
			mHttp.startIndexReq(new ReqIndexCallBack(mContext));
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			
			//读取本地缓存中主配置文件
			ConfigDto config = JsonAPI.readMainSetJson(mContext); 
			if (config == null){
				Log.e(TAG, "下载主配置文件失败！==>null");
			}
			
			//开始请求首页配置文件
			mHttp.startIndexReq(new ReqIndexCallBack(mContext));
									
			// Shown after the index request has already started, so the warning appears while
			// loading continues.
			Toast.makeText(StartActivity.this, "网络出错啦！", 
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "下载主配置文件失败！");
		}

	}
	
	/**
	 * Handles the index request; onSuccess and onFailure both call goToNextActivity, and a null
	 * read from the local cache is only logged.
	 */
	public class ReqIndexCallBack extends AjaxCallBack{
		private Context mContext;
		
		public ReqIndexCallBack(Context context) {
			super();
			this.mContext = context;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			Log.e(TAG, "开始下载首页文件！");				
		}
		
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			
			//读取本地缓存
			IndexDto index = JsonAPI.readIndexJson(mContext);			
			if (index == null){
				Log.e(TAG, "下载首页文件成功！==>null");
			}
			goToNextActivity();
				
			Log.e(TAG, "下载首页文件成功！" + t.toString());
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			
			//读取本地缓存
			IndexDto index = JsonAPI.readIndexJson(mContext);
			if (index == null){
				Log.e(TAG, "下载首页文件失败！==>null");
			}
			goToNextActivity();
			
			Log.e(TAG, "下载首页文件失败！");
		}
	}
}
