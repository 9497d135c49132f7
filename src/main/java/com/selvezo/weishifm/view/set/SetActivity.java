/*
 * Settings screen with toggles for push messages and the Wi-Fi setting, links to search, user
 * space, exit, about and feedback, an update check and cache clearing. initData reads both toggles
 * from SharePersistent. Each click flips the in-memory flag, the button image and the stored value
 * together, so the three stay in step. The Wi-Fi flag is a public static shared with other classes
 * and is copied into SetUserActivity on each change. Cache clearing asks for confirmation in a
 * dialog, clears on a background thread and reports on the UI thread.
 */
package com.selvezo.weishifm.view.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.alarm.TimeAlarm;
import com.selvezo.weishifm.module.cache.WsCache;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.utils.Device;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.my.MyActivity;
import com.selvezo.weishifm.view.search.SearchActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SetActivity extends BaseActivity
{
	/**
	 * Typed as this activity; it serves as the Context for toasts, dialogs and listeners.
	 */
	private SetActivity mContext;
	private ImageButton mSearchBt;
	private ImageButton mPlayBt;
	private ImageButton mTuiSongBt;
	/**
	 * Static, so other code can read the current setting without this screen; it starts true and
	 * initData reloads it from storage.
	 */
	public static  boolean mWifiFlag=true;
	private ImageButton mWifiBt;
	private TextView mUserTv;
	private TextView mSuggestTv;
	private TextView mUpdateTv;
	private TextView mExitTv;
	private TextView mAboutUsTv;
	private TextView mMoreAppTv;
	private Button mClearBt;
	/**
	 * Tracks the push toggle; its stored form is the int tuisongSet, 2 for on and 1 for off.
	 */
	private boolean mTuiSongFlag=true;
	private FeedbackAgent agent;
	private static WifiManager WifiMana;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		mContext = this;
		agent = new FeedbackAgent(SetActivity.this);
		// Each time settings is created, the alarm's set flag is cleared and its time set to 0,
		// whatever was set before.
		TimeAlarm.getInstance(mContext).setmSetFlag(false);
		TimeAlarm.getInstance(mContext).setmSetTime(0);
		// findViews must run before initData, which sets images on the toggle buttons.
		findViews();
		initData();
		setListeners();
		WifiMana = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	private void initData()
	{
		// A missing key reads as 2, so push counts as on by default; any value other than 2 counts
		// as off.
		int isTuisong = SharePersistent.getInstance().getInt(getApplicationContext(), "tuisongSet", 2);
		if (isTuisong == 2)
		{
			mTuiSongFlag = true;
			mTuiSongBt.setBackgroundResource(R.drawable.yikaiqi);
		} else
		{
			mTuiSongFlag = false;
			mTuiSongBt.setBackgroundResource(R.drawable.yiguanbi);
		}
		// A missing key reads as true, so the Wi-Fi setting starts on.
		mWifiFlag = SharePersistent.getInstance().getBoolean(getApplicationContext(), "wifiSet", true);
		if (mWifiFlag)
		{
			mWifiBt.setBackgroundResource(R.drawable.yikaiqi);
		} else
		{
			mWifiBt.setBackgroundResource(R.drawable.yiguanbi);
		}
	}

	protected void findViews()
	{
		mSearchBt = (ImageButton) findViewById(R.id.search_bt);
		mPlayBt = (ImageButton) findViewById(R.id.playing_bt);
		mUserTv = (TextView) findViewById(R.id.set_user_space_bt);
		mSuggestTv = (TextView) findViewById(R.id.set_aboutus_suggestion_new_bt);
		mUpdateTv = (TextView) findViewById(R.id.set_aboutus_new_update_bt);
		mExitTv = (TextView) findViewById(R.id.set_exit_bt);
		mAboutUsTv = (TextView) findViewById(R.id.set_about_us_bt);
		mMoreAppTv = (TextView) findViewById(R.id.set_more_app_bt);
		mClearBt = (Button) findViewById(R.id.set_clear_cache_bt);
		mTuiSongBt = (ImageButton) findViewById(R.id.set_tuisong_bt);
		mWifiBt = (ImageButton) findViewById(R.id.set_wifi_bt);

	}

	protected void setListeners()
	{
		mSearchBt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mUserTv.setOnClickListener(this);
		mSuggestTv.setOnClickListener(this);
		mUpdateTv.setOnClickListener(this);
		mExitTv.setOnClickListener(this);
		mAboutUsTv.setOnClickListener(this);
		mMoreAppTv.setOnClickListener(this);
		mClearBt.setOnClickListener(this);
		mTuiSongBt.setOnClickListener(this);
		mWifiBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent mIntent;
		switch (v.getId())
		{
			case R.id.search_bt:
				mIntent = new Intent(this, SearchActivity.class);
				startActivity(mIntent);
				break;
			case R.id.set_user_space_bt:
				mIntent = new Intent(this, MyActivity.class);
				startActivity(mIntent);
				break;
			case R.id.set_exit_bt:
				mIntent = new Intent(this, SetExitActivity.class);
				startActivity(mIntent);
				break;
			case R.id.set_tuisong_bt:
				// Push is stopped or resumed in JPush and the choice is stored; for example,
				// turning it off stores 1, and the next initData shows it as off.
				if (mTuiSongFlag)
				{
					mTuiSongFlag = false;
					mTuiSongBt.setBackgroundResource(R.drawable.yiguanbi);
					JPushInterface.stopPush(getApplicationContext());
					SharePersistent.getInstance().putInt(getApplicationContext(), "tuisongSet", 1);
				} else
				{
					mTuiSongFlag = true;
					mTuiSongBt.setBackgroundResource(R.drawable.yikaiqi);
					JPushInterface.resumePush(getApplicationContext());
					SharePersistent.getInstance().putInt(getApplicationContext(), "tuisongSet", 2);
				}
				break;
			case R.id.set_wifi_bt:
				if (mWifiFlag)
				{
					mWifiFlag = false;
					mWifiBt.setBackgroundResource(R.drawable.yiguanbi);
				} else
				{
					mWifiFlag = true;
					mWifiBt.setBackgroundResource(R.drawable.yikaiqi);
				}
				
				// Stored after either branch, then copied into SetUserActivity's static flag so
				// that screen agrees.
				SharePersistent.getInstance().putBoolean(getApplicationContext(), "wifiSet", mWifiFlag);
				SetUserActivity.mWifiFlag = mWifiFlag;
				break;
			case R.id.set_aboutus_suggestion_new_bt:
				agent.startFeedbackActivity();
				break;
			case R.id.set_aboutus_new_update_bt:

				// Without a connection no check is started and only the offline message is shown.
				if (Device.isOnline(mContext))
				{
					// State 0 shows the update dialog and state 1 reports the app as up to date. A
					// check that did not succeed shows the network message.
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
					{
						@Override
						public void onUpdateReturned(int state, UpdateResponse info)
						{
							if (state == 0)
							{
								Log.e("Updata:", "====>start" + state);
								UmengUpdateAgent.showUpdateDialog(mContext, info);
							} else if (state == 1)
							{
								Toast.makeText(mContext, "您已经是最新版本了！", Toast.LENGTH_LONG).show();
							} else
							{
								Toast.makeText(mContext, getResources().getString(R.string.RETRY), Toast.LENGTH_LONG).show();
							}
						}
					});
					// Runs after the listener is set, so its result goes to the states handled
					// above.
					UmengUpdateAgent.forceUpdate(mContext);
				} else
				{
					Toast.makeText(mContext, "暂无网络，请检查网络后重试！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.set_about_us_bt:
				mIntent = new Intent(this, SetBriefActivity.class);
				startActivity(mIntent);
				break;
			case R.id.set_clear_cache_bt:
				doClearCache();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Music flag 2 shows the highlighted play icon; the check runs on every resume so the icon
		// follows playback changes.
		if (Session.getInstence().getmMusicFlag() == 2)
		{// 正在欣赏
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		} else
		{
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}

	/**
	 * 清理缓存
	 */
	private void doClearCache()
	{
		// Only the positive button clears; the negative one has no listener and just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(getResources().getString(R.string.dialog_title_prompt)).setMessage(mContext.getResources().getString(R.string.dialog_message_clear_cache)).setPositiveButton(mContext.getString(R.string.dialog_button_positive), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				// Clearing runs in an AsyncTask, off the UI thread.
				new ClearCacheTask().execute();
			}
		});
		builder.setNegativeButton(mContext.getResources().getString(R.string.dialog_button_negative), null);
		builder.show();

	}

	/**
	 * 清理缓存Task
	 */
	private class ClearCacheTask extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// Runs on a background thread; the returned string is not used.
			WsCache.clearAllCache();
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the toast can be shown here.
			Toast.makeText(mContext, mContext.getString(R.string.set_clear_cache_success), Toast.LENGTH_SHORT).show();
		}

	}
}
