/*
 * Settings screen with switches for push messages and for the mode stored under wifiSet, plus
 * links to the timed-exit screen and the player. initData loads both switch states from
 * SharePersistent. Each click flips the field, swaps the yikaiqi or yiguanbi background and writes
 * the new value back, so the next onCreate restores it. The push switch also calls JPushInterface
 * to stop or resume pushes.
 */
package com.selvezo.weishifm.view.set;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.BaseActivity;

/**
 * 
 * 设置（个人中心）
 */

public class SetUserActivity extends BaseActivity {

	private static WifiManager WifiMana;
	private ImageButton mBackBt; // 返回按钮
	private ImageButton mPlayBt; // 跳转播放界面按钮
	private ImageButton mTuiSongBt; // 各接收推送的设置
	private ImageButton mWifiBt; // 无图模式
	private TextView mExitTv;
	/**
	 * initData overwrites this from the stored value, so the initial true only matters before that
	 * call.
	 */
	private boolean mTuiSongFlag = true; // 各接收推送的设置
	/**
	 * Public and static, so the last loaded or toggled value is shared across instances and other
	 * classes can read it.
	 */
	public static boolean mWifiFlag = true;
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user);
		mContext = this;
		// findViews must run before initData, because initData sets backgrounds on the buttons
		// that findViews binds.
		findViews();
		initData();
		setListeners();
		WifiMana = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);//获取wifi服务
	}

	// 初始化开关的状态，设置从文件中读取
	private void initData() {
		// Stored as an int: 2 means on and is the default when nothing was saved. The off branch
		// writes 1, and any value other than 2 reads as off.
		int tuisongSet = SharePersistent.getInstance().getInt(getApplicationContext(), "tuisongSet", 2);
		if (tuisongSet == 2) {
			mTuiSongFlag = true;
			mTuiSongBt.setBackgroundResource(R.drawable.yikaiqi);
		} else {
			mTuiSongFlag = false;
			mTuiSongBt.setBackgroundResource(R.drawable.yiguanbi);
		}
		// Defaults to true when no value has been saved.
		mWifiFlag = SharePersistent.getInstance().getBoolean(getApplicationContext(), "wifiSet", true);
		if (mWifiFlag) {
			mWifiBt.setBackgroundResource(R.drawable.yikaiqi);
		} else {
			mWifiBt.setBackgroundResource(R.drawable.yiguanbi);
		}
	}

	@Override
	protected void findViews() {
		mBackBt = (ImageButton) findViewById(R.id.back_bt);
		mPlayBt = (ImageButton) findViewById(R.id.playing_bt);

		mExitTv = (TextView) findViewById(R.id.set_exit_bt);

		mTuiSongBt = (ImageButton) findViewById(R.id.set_tuisong_bt);
		mWifiBt = (ImageButton) findViewById(R.id.set_wifi_bt);

	}

	@Override
	protected void setListeners() {
		mBackBt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mExitTv.setOnClickListener(this);
		mTuiSongBt.setOnClickListener(this);
		mWifiBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_bt:
			finish();
			break;
		case R.id.set_exit_bt:
			startActivity(new Intent(this, SetExitActivity.class));
			break;
		// 各接收推送的 开启、关闭按钮
		case R.id.set_tuisong_bt:
			// Order within each branch: field, background, push service, then the stored int, so
			// the saved value matches what JPush was told.
			if (mTuiSongFlag) {
				mTuiSongFlag = false;
				mTuiSongBt.setBackgroundResource(R.drawable.yiguanbi);
				JPushInterface.stopPush(getApplicationContext());
				SharePersistent.getInstance().putInt(getApplicationContext(), "tuisongSet", 1);
			} else {
				mTuiSongFlag = true;
				mTuiSongBt.setBackgroundResource(R.drawable.yikaiqi);
				JPushInterface.resumePush(getApplicationContext());
				SharePersistent.getInstance().putInt(getApplicationContext(), "tuisongSet", 2);
			}
			break;
		// 无图模式
		case R.id.set_wifi_bt:
			if (mWifiFlag) {
				mWifiFlag = false;
				mWifiBt.setBackgroundResource(R.drawable.yiguanbi);
			} else {
				mWifiFlag = true;
				mWifiBt.setBackgroundResource(R.drawable.yikaiqi);
			}
			// Written after either branch, so the stored boolean always equals the new field
			// value.
			SharePersistent.getInstance().putBoolean(getApplicationContext(), "wifiSet", mWifiFlag);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same check as in SetExitActivity.onResume: a music flag of 2 selects gaoliangbofang for
		// the play button.
		if (Session.getInstence().getmMusicFlag() == 2) {
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		} else {
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}
}
