/*
 * Shows the live listing screen: a rotating focus banner above a pull-to-refresh list, both filled
 * from one live-data request. onCreate finds the views, sizes the banner, wires the listeners and
 * sends the first request through HttpTask, whose answer arrives in LiveListener. LiveListener
 * parses the JSON into an IndexDto. Module 1 of that IndexDto feeds the banner and module 0 feeds
 * the list. reqFlag separates the first load from later refreshes. The first load swaps between
 * the loading, error and content views. A refresh keeps the content on screen and only shows a
 * toast when it fails. Tapping the error view or pulling the list down repeats the same request.
 */
package com.selvezo.weishifm.view.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.module.network.HttpTask;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.WindowSize;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.adapter.LiveAdapter;
import com.selvezo.weishifm.view.adapter.LiveFocusImageAdapter;
import com.selvezo.weishifm.view.search.SearchActivity;
import com.selvezo.weishifm.view.widgets.CircleFlowIndicator;
import com.selvezo.weishifm.view.widgets.ViewFlow;
import com.selvezo.weishifm.view.widgets.XListView;
import net.tsz.afinal.http.AjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveActivity extends BaseActivity implements XListView.IXListViewListener {

	private static String TAG = "LiveActivity";
	private LiveActivity mContext;
	private HttpTask mHttp;

	/**
	 * Replaced by every successful response with the parsed result, which can be null; initData
	 * only runs when it is not null.
	 */
	IndexDto mIndex = new IndexDto();

	// 焦点区域
	private RelativeLayout mViewFlowContentLayout;
	private LinearLayout mViewContent;
	private LinearLayout mViewFlowLayout;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mCircleFlowIndicator;
	private TextView mFocusBrief;
	private TextView mFocusLanmu;
	private ArrayList<IndexItemDto> mFocusList = new ArrayList<IndexItemDto>();
	private LiveFocusImageAdapter mFocusImageAdapter;
	/**
	 * Banner width and height in pixels, written by setFocusViewParams and handed to each new
	 * LiveFocusImageAdapter so images match the laid-out area.
	 */
	private int[] mFocusViewSize = new int[2];

	private XListView mListView;
	private ArrayList<IndexItemDto> mLiveList = new ArrayList<IndexItemDto>();

	// 网络加载相关
	private LinearLayout mDataLoadView;
	private LinearLayout mNetErrorView;

	private ImageButton mSearchBt;
	private ImageButton mPlayBt; // 高亮播放按钮

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Stays false until one response parses; after that the loading and error views are no longer
	 * shown and failures only produce a toast.
	 */
	private boolean reqFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		mContext = this;
		mHttp = new HttpTask(mContext);
		findViews();
		setListeners();
		reqData();
	}

	/**
	 * Stamps the list header with the current time, then starts the request; every outcome is
	 * handled in LiveListener.
	 */
	private void reqData() {
		String time = dateFormat.format(new Date());
		mListView.setRefreshTime(time);
		mHttp.reqLiveData(new LiveListener());
	}

	/**
	 * Both lists are cleared first so a refresh replaces the items rather than appending
	 * duplicates; index 1 of the module list goes to the banner and index 0 to the list.
	 */
	private void initData() {
		mLiveList.clear();
		mFocusList.clear();
		mFocusList.addAll(mIndex.getModulelist().get(1).getDatalist());
		mLiveList.addAll(mIndex.getModulelist().get(0).getDatalist());
		initFocusViewFlow();
		initListView();
	}

	@Override
	protected void findViews() {
		mSearchBt = (ImageButton) findViewById(R.id.living_search_bt);
		mPlayBt = (ImageButton) findViewById(R.id.living_play_bt);
		mDataLoadView = (LinearLayout) findViewById(R.id.data_loading_view);
		mNetErrorView = (LinearLayout) findViewById(R.id.net_error_view);
		mViewContent = (LinearLayout) findViewById(R.id.living_lunbo);
		mViewFlowContentLayout = (RelativeLayout) findViewById(R.id.living_view_flow_content_layout);
		mViewFlowLayout = (LinearLayout) findViewById(R.id.living_view_flow_layout);
		mCircleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.living_view_flow_indicator);
		mFocusBrief = (TextView) findViewById(R.id.living_focus_brief);
		mFocusLanmu = (TextView) findViewById(R.id.living_focus_title);
		mListView = (XListView) findViewById(R.id.live_listview);
		// Runs here because it needs mViewFlowContentLayout already found, and it must fill
		// mFocusViewSize before initFocusViewFlow builds the adapter.
		setFocusViewParams();
	}

	private void initFocusViewFlow() {
		// With an empty banner list nothing is touched, so a banner from an earlier load stays
		// visible.
		if (mFocusList.size() != 0) {
			// Drops the previous ViewFlow so a refresh does not stack a second banner beside the
			// first.
			mViewFlowLayout.removeAllViews();
			mViewFlow = new ViewFlow(mContext);
			mViewFlow.setUseFor(ViewFlow.USE_FOR_BANNER);
			mViewFlow.setFlowIndicator(mCircleFlowIndicator);
			// Auto-advance interval in milliseconds.
			mViewFlow.setTimeSpan(4000);
			mViewFlow.setmSideBuffer(mFocusList.size());
			mFocusImageAdapter = new LiveFocusImageAdapter(mContext,
					mFocusList, mFocusViewSize);
			mViewFlow.setAdapter(mFocusImageAdapter, 0);
			mViewFlow
					.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
						@Override
						public void onSwitched(View view, int position) {
							// The position indexes mFocusList, whose items back the adapter, so
							// the caption always follows the visible image.
							String title = mFocusList.get(position).getTitle();
							String time = mFocusList.get(position)
									.getPublishTime();
							mFocusLanmu.setText(title);
							mFocusBrief.setText(time);
						}
					});
			mViewFlowLayout.addView(mViewFlow, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			// A single image is not rotated.
			if (mFocusList.size() > 1) {
				mViewFlow.startAutoFlowTimer(); // 启动自动播放
			}
		}
	}

	/**
	 * 设置焦点图片区域高度为屏幕短边的0.44倍
	 */
	private void setFocusViewParams() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewFlowContentLayout
				.getLayoutParams();
		// Index 0 is the width and index 1 is the height; the smaller side is used so rotation
		// does not change the size. For a 1080 by 1920 screen this gives a height of (int)(1080 ×
		// 0.44) = 475.
		int screenWidth = WindowSize.getWindowSize(mContext)[0];
		int screenHigh = WindowSize.getWindowSize(mContext)[1];
		screenWidth = Math.min(screenWidth, screenHigh);
		lp.height = (int) (screenWidth * 0.44F);
		mFocusViewSize[0] = screenWidth;
		mFocusViewSize[1] = lp.height;
		mViewFlowContentLayout.setLayoutParams(lp);
		mViewFlowContentLayout.requestLayout();
	}

	private void initListView() {
		// A new adapter is set on every load rather than notifying the old one.
		mListView.setAdapter(new LiveAdapter(mContext, mLiveList));
	}

	@Override
	protected void setListeners() {
		mSearchBt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mNetErrorView.setOnClickListener(this);
		mListView.setXListViewListener(this);
		// Only pull-to-refresh is enabled, which is why onLoadMore is empty.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_view:
			reqData();
			break;
		case R.id.living_search_bt:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume. Music flag 2 selects the highlighted play drawable.
		if (Session.getInstence().getmMusicFlag() == 2) {
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		} else {
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}

	/**
	 * 下载直播数据
	 */
	private class LiveListener extends AjaxCallBack<String> {
		@Override
		public void onStart() {
			super.onStart();
			// Only the first load shows the full-screen loading view; refreshes rely on the list's
			// pull header.
			if (!reqFlag) {
				mViewContent.setVisibility(View.GONE);
				mDataLoadView.setVisibility(View.VISIBLE);
				mNetErrorView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The refresh header is collapsed on both success and failure so it never stays
			// spinning.
			mListView.stopRefresh();
			mIndex = JsonAPI.readLiveJson(t);
			Log.e(TAG, "LiveListener@下载文件成功！" + t.toString());
			if (!reqFlag) {
				if (mIndex != null) {
					// Set before initData, so later responses take the refresh branches below.
					reqFlag = true;
					initData();
					mViewContent.setVisibility(View.VISIBLE);
					mDataLoadView.setVisibility(View.GONE);
					mNetErrorView.setVisibility(View.GONE);
				} else {
					mViewContent.setVisibility(View.GONE);
					mDataLoadView.setVisibility(View.GONE);
					mNetErrorView.setVisibility(View.VISIBLE);
					Toast.makeText(mContext, "数据获取失败！", Toast.LENGTH_LONG).show();
				}
			} else if (mIndex != null) {
				initData();
			} else {
				Toast.makeText(mContext, "数据获取失败！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mListView.stopRefresh();
			// Before any success the error view is shown, and tapping it calls reqData again.
			if (!reqFlag) {
				mViewContent.setVisibility(View.GONE);
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		reqData();
	}

	@Override
	public void onLoadMore() {

	}

}
