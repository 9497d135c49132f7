/*
 * Plays one live program and shows its details, polling them every five seconds while the screen
 * is in the foreground. onCreate sets up the views and starts playback from the intent action: "0"
 * takes the title, image and URL extras, and "7" takes the Music kept in Session. Each onResume
 * first fetches a time string, or falls back to the local date, and then reqData builds the
 * details URL from that time and the encoded title. LiveDetialsListener fills the header and the
 * list, then posts a delayed handler message that runs reqData again. mActive and onPause stop
 * that loop while the screen is paused.
 */
package com.selvezo.weishifm.view.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.LiveDto;
import com.selvezo.weishifm.module.dto.LiveItemDto;
import com.selvezo.weishifm.module.musicplayer.LivePlayer;
import com.selvezo.weishifm.module.musicplayer.Music;
import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.module.network.HttpTask;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.adapter.LiveDetailsAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveDetailsActivity extends BaseActivity {

	private static String TAG = "LiveDetailsActivity";
	private ImageButton mBackBt;
	private LiveDetailsActivity mContext;

	// 直播详情
	private ImageView mImage;
	private TextView mTitle;
	private TextView mZhuchiren;
	private TextView mJiabin;
	private TextView mBrief;
	private TextView mTime;
	private ImageButton mShowBt; // 展开按钮
	private View mZkcontentView; // 展开内容区
	/**
	 * The same list object is held by mAdapter, so it is cleared and refilled in place and the
	 * adapter is only notified.
	 */
	private List<LiveItemDto> mLiveList = new ArrayList<LiveItemDto>(); // 直播列表
	private LiveDetailsAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mDataLoadView;

	private LivePlayer mPlayer;
	private String mTitleStr = "";
	private String mImageUrl = "";
	private String mPlayUrl = "";
	private Music music = new Music();

	LiveDto mIndex = new LiveDto();
	LiveDto mIndex_xq = new LiveDto();

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private FinalHttp mFhttp;

	private String zb_url;
	private String time_url = HttpTask.serverUrl("http://203.0.113.217:8080/search_main/getTime");
	/**
	 * Path segment for the details URL, set by TimeListener before every reqData call.
	 */
	private String time = "";
	/** True from onResume to onPause: only then is the next poll scheduled. */
	private boolean mActive;

	/**
	 * Every message it receives starts a new details request; only what 0 is ever sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			reqData();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livedetals);
		mContext = this;
		findViews();
		setListeners();
		initPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
		// Each resume restarts the cycle from the time lookup, so a paused screen resumes with a
		// fresh time segment.
		getTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
		// Stops the scheduled poll while the screen is paused; a request still on its way schedules
		// no other.
		mHandler.removeMessages(0);
	}

	private void initPlayer() {
		mFhttp = new FinalHttp();
		// Play type 1 is stored in Session before playback starts.
		Session.getInstence(mContext).setmPlayType(1);
		Intent it = getIntent();
		String action = it.getAction();
		// Any other action leaves the title, image and URL empty and starts no playback.
		if (action.equals("0")) {
			mTitleStr = it.getStringExtra("title");
			mImageUrl = it.getStringExtra("image");
			mPlayUrl = it.getStringExtra("url");
			Log.e(TAG, mPlayUrl);
			music.setBgImg(mImageUrl);
			music.setUrl(mPlayUrl);
			music.setName(mTitleStr);
			// mPlayer comes from findViews, which onCreate runs before initPlayer; reversing that
			// order would leave it null here.
			mPlayer.openMusic(music, MusicService.CMD_OPEN);
		} else if (action.equals("7")) {
			music = Session.getInstence(mContext).getMusic();
			mPlayUrl = music.getUrl();
			mImageUrl = music.getBgImg();
			mTitleStr = music.getName();
			mPlayer.defaultPlay(music);
		}

	}

	private void initData() {
		mLiveList.clear();
		// The image comes from the intent or session value, not from the details response.
		mImageLoader.displayImage(mImageUrl, mImage);
		Log.i(TAG, "img:" + mImageUrl);
		mTitle.setText(mIndex.getColumn());
		mZhuchiren.setText(mIndex.getZhuchiren());
		mJiabin.setText(mIndex.getJiabin());
		mBrief.setText(mIndex.getBrief());
		mTime.setText(mIndex.getShoubo());
		mLiveList.addAll(mIndex.getRows());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void findViews() {
		mBackBt = (ImageButton) findViewById(R.id.live_detail_search_bt);
		mPlayer = (LivePlayer) findViewById(R.id.live_player);
		mShowBt = (ImageButton) findViewById(R.id.live_detail_show_bt);
		mZkcontentView = findViewById(R.id.live_detail_content_ll);
		mImage = (ImageView) findViewById(R.id.live_detail_img);
		mTitle = (TextView) findViewById(R.id.live_detail_title);
		mZhuchiren = (TextView) findViewById(R.id.live_detail_zhuchiren);
		mJiabin = (TextView) findViewById(R.id.live_detail_jiabin);
		mBrief = (TextView) findViewById(R.id.live_detail_brief);
		mTime = (TextView) findViewById(R.id.live_detail_time);
		mListView = (ListView) findViewById(R.id.live_details_listview);
		mDataLoadView = (LinearLayout) findViewById(R.id.data_loading_view);
		// Stays visible until the first details response, success or failure, hides it.
		mDataLoadView.setVisibility(View.VISIBLE);
		mAdapter = new LiveDetailsAdapter(mContext, mLiveList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		mBackBt.setOnClickListener(mContext);
		mShowBt.setOnClickListener(showListener);
	}

	private boolean mShowFlag = false;

	private View.OnClickListener showListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flips the expanded state; showContent then updates the arrow icon and the content
			// visibility together.
			if (mShowFlag) {
				mShowFlag = false;
			} else {
				mShowFlag = true;
			}
			showContent();
		}
	};

	private void showContent() {
		if (mShowFlag) {
			mShowBt.setBackgroundResource(R.drawable.top_up);
			mZkcontentView.setVisibility(View.VISIBLE);
		} else {
			mShowBt.setBackgroundResource(R.drawable.top_below);
			mZkcontentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.live_detail_search_bt:
			finish();
			break;
		default:
			break;
		}
	}

	private void getTime() {
		mFhttp.get(time_url, new TimeListener());
	}

	private void reqData() {
		// The single-argument encode turns spaces into "+" and non-ASCII bytes into %XX escapes,
		// and the "%" signs are then removed. For example, "é" becomes "%C3%A9" and then "C3A9".
		String utitle = URLEncoder.encode(mTitleStr).replace("%", "");
		// The details JSON lives under the time segment and is named after the encoded title.
		zb_url = HttpTask.serverUrl("http://203.0.113.212/zhibo/" + time + "/" + utitle
				+ ".json");
		Log.d(TAG, "直播地址：" + zb_url + "直播标题：" + mTitleStr + "转码后的标题：" + utitle);
		mFhttp.get(zb_url, new LiveDetialsListener());
	}

	private class LiveDetialsListener extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LiveDto dto = JsonAPI.readLiveDetailsjson(t);
			Log.d(TAG, "直播详情页面数据：" + t.toString());
			// The loading view is hidden before the null check, so it goes away even when the body
			// does not parse; a null dto keeps the previous mIndex and list.
			mListView.setVisibility(View.VISIBLE);
			mDataLoadView.setVisibility(View.GONE);
			if (dto != null) {
				mIndex = dto;
				// The expand button becomes usable once details have parsed.
				mShowBt.setEnabled(true);
				initData();
			}
			// The next poll is scheduled whether or not the response parsed, unless the screen is
			// paused or a poll is already scheduled (a cycle started by an earlier resume).
			if (mActive && !mHandler.hasMessages(0))
				mHandler.sendEmptyMessageDelayed(0, 5000);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A failure keeps whatever details are already shown and still schedules the next
			// poll.
			mListView.setVisibility(View.VISIBLE);
			mDataLoadView.setVisibility(View.GONE);
			if (mActive && !mHandler.hasMessages(0))
				mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	private class TimeListener extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Log.i(TAG, t);
			// The response body is used unchanged as the time path segment.
			time = t;
			reqData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The fallback gives a yyyy/MM/dd date, so the slashes add three path levels to the
			// details URL.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			// 获取当前时间
			Date curDate = new Date(System.currentTimeMillis());
			time = formatter.format(curDate);
			reqData();
		}
	}

}
