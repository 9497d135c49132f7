/*
 * Lets the user turn a timed exit on or off and pick when it fires: now, or after 15, 30, 60 or
 * 120 minutes. The TimeAlarm singleton holds the shared flag and time. findViews reads them, and
 * setExitTime writes them back, starts or stops the alarm and marks the chosen row. The toggle in
 * onClick only changes the local flag, so TimeAlarm learns of the change only once a time row is
 * picked. Session records whether an immediate exit was chosen.
 */
package com.selvezo.weishifm.view.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.alarm.TimeAlarm;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;

/**
 * 设置定时退出
 */

public class SetExitActivity extends BaseActivity {

	/**
	 * Holds this activity; it is set in onCreate before findViews, which passes it to
	 * TimeAlarm.getInstance.
	 */
	private SetExitActivity mContext;
	private ImageButton mBackbt; // 返回按钮
	private ImageButton mPlayBt; // 跳转播放界面按钮

	private ImageButton mSetExitBt; // 开启、关闭定时退出 按钮
	/**
	 * Local copy of the TimeAlarm flag; setExitTime stores or schedules anything only while it is
	 * true.
	 */
	private boolean mSetFlag = false; // 定时退出 开启、关闭标识
	/**
	 * Minutes as passed to setExitTime: 0 for the immediate row, otherwise 15, 30, 60 or 120.
	 */
	private int mSetTime;	//定制的时间长度
	private RelativeLayout mExitNowBt; // 立即退出
	private RelativeLayout mExit15Bt; // 15分钟后退出
	private RelativeLayout mExit30Bt; // 30分钟后退出
	private RelativeLayout mExitOneBt; // 1小时后退出
	private RelativeLayout mExitTwoBt; // 2小时后退出

	private ImageButton mExitNowImg, mExit15Img, mExit30Img, mExitOneImg, mExitTwoImg; // 各定时退出时间按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_exit);
		mContext = this;
		findViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mBackbt = (ImageButton) findViewById(R.id.back_bt);
		mPlayBt = (ImageButton) findViewById(R.id.playing_bt);
		
		/*判断标识：*/
		mSetFlag= TimeAlarm.getInstance(mContext).ismSetFlag();
		// Read before the rows are marked below, so the toggle background and the selected row
		// reflect the stored state.
		mSetTime = TimeAlarm.getInstance(mContext).getmSetTime();
		
		mSetExitBt = (ImageButton) findViewById(R.id.set_exit_bt);
		mExitNowBt = (RelativeLayout) findViewById(R.id.set_exit_now_bt);
		mExit15Bt = (RelativeLayout) findViewById(R.id.set_exit_15_bt);
		mExit30Bt = (RelativeLayout) findViewById(R.id.set_exit_30_bt);
		mExitOneBt = (RelativeLayout) findViewById(R.id.set_exit_one_bt);
		mExitTwoBt = (RelativeLayout) findViewById(R.id.set_exit_two_bt);

		mExitNowImg = (ImageButton) findViewById(R.id.set_exit_now_img);
		mExit15Img = (ImageButton) findViewById(R.id.set_exit_15_img);
		mExit30Img = (ImageButton) findViewById(R.id.set_exit_30_img);
		mExitOneImg = (ImageButton) findViewById(R.id.set_exit_one_img);
		mExitTwoImg = (ImageButton) findViewById(R.id.set_exit_two_img);
		
		if(mSetFlag){
			mSetExitBt.setBackgroundResource(R.drawable.yikaiqi);
		}else {
			mSetExitBt.setBackgroundResource(R.drawable.yiguanbi);
		}
		// If the flag is already set, this reruns the alarm logic for the stored time, so opening
		// the screen calls startTimeAlarm again with that time, or stopTimeAlarm when it is 0.
		setExitTime(mSetTime);
	}

	@Override
	protected void setListeners() {
		mBackbt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));

		mSetExitBt.setOnClickListener(this);

		mExitNowBt.setOnClickListener(this);
		mExit15Bt.setOnClickListener(this);
		mExit30Bt.setOnClickListener(this);
		mExitOneBt.setOnClickListener(this);
		mExitTwoBt.setOnClickListener(this);
	}

	/** 设置当开启定时退出时，退出的时间长度 */
	private void setExitTime(int time) {
		// Every row image is reset first, so at most one shows xuanzhong after the switch below.
		mExitNowImg.setBackgroundResource(R.drawable.weixuanzhong);
		mExit15Img.setBackgroundResource(R.drawable.weixuanzhong);
		mExit30Img.setBackgroundResource(R.drawable.weixuanzhong);
		mExitOneImg.setBackgroundResource(R.drawable.weixuanzhong);
		mExitTwoImg.setBackgroundResource(R.drawable.weixuanzhong);
		// While the flag is false, nothing is stored or scheduled, and the call only clears the
		// marks.
		if(mSetFlag){
			if(time==0){//当选择的是“立即退出”
				TimeAlarm.getInstance(mContext).stopTimeAlarm(); //终止定时退出
				Session.getInstence(mContext).setmDoneExit(true); //退出
			}else{
				// For a delay, the Session mark is cleared before the alarm starts with the
				// minutes, for example 30 for the half-hour row.
				Session.getInstence(mContext).setmDoneExit(false);
				TimeAlarm.getInstance(mContext).startTimeAlarm(time); // 开启定时退出
			}
			// The flag and time are written back only here, so TimeAlarm keeps them for the next
			// findViews.
			TimeAlarm.getInstance(mContext).setmSetFlag(mSetFlag);
			TimeAlarm.getInstance(mContext).setmSetTime(time);

			switch (time) {
			case 0:
				mExitNowImg.setBackgroundResource(R.drawable.xuanzhong);
				break;
			case 15: // 15分钟
				mExit15Img.setBackgroundResource(R.drawable.xuanzhong);
				break;
			case 30: // 30分钟
				mExit30Img.setBackgroundResource(R.drawable.xuanzhong);
				break;
			case 60: // 1小时
				mExitOneImg.setBackgroundResource(R.drawable.xuanzhong);
				break;
			case 120: // 2小时
				mExitTwoImg.setBackgroundResource(R.drawable.xuanzhong);
				break;
			// A time outside the five listed leaves every row unmarked.
			default:
				break;
			}		
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_bt:
			finish();
			break;
		// 定时退出 开启、关闭按钮
		case R.id.set_exit_bt:
			// Switching off clears the Session mark and stops the alarm; setExitTime(0), with the
			// flag now false, then only clears the row images.
			if (mSetFlag) {
				mSetFlag = false;
				mSetExitBt.setBackgroundResource(R.drawable.yiguanbi);
				Session.getInstence(mContext).setmDoneExit(false);
				TimeAlarm.getInstance(mContext).stopTimeAlarm();	//终止定时退出
				setExitTime(0);
			} else {
				// Switching on schedules nothing; the alarm starts only when a time row is
				// clicked.
				mSetFlag = true;
				mSetExitBt.setBackgroundResource(R.drawable.yikaiqi);
			}
			break;
		
		/* 各定时退出时间 */
		case R.id.set_exit_now_bt:
			setExitTime(0);
			break;
		case R.id.set_exit_15_bt:
			setExitTime(15);
			break;
		case R.id.set_exit_30_bt:
			setExitTime(30);
			break;
		case R.id.set_exit_one_bt:
			setExitTime(60);
			break;
		case R.id.set_exit_two_bt:
			setExitTime(120);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This check runs in onResume, so the play button is refreshed each time the screen comes
		// back to the front; a music flag of 2 selects gaoliangbofang.
		if (Session.getInstence().getmMusicFlag() == 2) {
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		} else {
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}
	
}
