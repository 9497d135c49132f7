/*
 * Shows the home recommendation screen: a rotating focus banner, two one-row grids for recommended
 * and new programs, and a row of category titles that swaps the contents of a third grid. The
 * index comes from Session, or from JsonAPI when Session holds none; with neither, only the
 * network-error view shows. Tapping that view requests the main config, then the index, and a
 * successful index request posts a message that reruns initData. Pull-to-refresh requests only the
 * index. Back asks to exit, pauses running downloads off the UI thread, then finishes all
 * activities after a delay.
 */
package com.selvezo.weishifm.view.recommend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.dto.ConfigDto;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.module.network.HttpTask;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.ScreenParams;
import com.selvezo.weishifm.utils.ScreenUtils;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.UiUtils;
import com.selvezo.weishifm.utils.WindowSize;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.MainActivityGroup;
import com.selvezo.weishifm.view.adapter.FocusImageAdapter;
import com.selvezo.weishifm.view.adapter.GridViewAdapter;
import com.selvezo.weishifm.view.adapter.RecommendTitleListAdapter;
import com.selvezo.weishifm.view.search.SearchActivity;
import com.selvezo.weishifm.view.widgets.CircleFlowIndicator;
import com.selvezo.weishifm.view.widgets.NLPullRefreshView;
import com.selvezo.weishifm.view.widgets.ViewFlow;
import net.tsz.afinal.http.AjaxCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

/**
 * 推荐页面
 */
public class RecommendActivity extends BaseActivity implements NLPullRefreshView.RefreshListener {
	/**
	 * 列表网格视图
	 */
	private GridView mGridView01, mGridView02;
	/**
	 * Cursor over the downloads query, opened and closed inside shutDownloading only.
	 */
	private Cursor mCursor;
	private GridView mGridView03;
	/**
	 * 标题网格视图
	 */
	private GridView mTitleGirdView;
	/**
	 * Column indexes resolved from mCursor on each shutDownloading call.
	 */
	private int mIdColumnId;
	private int mStatusColumnId;

	/**
	 * Pull-to-refresh container, hidden together with the banner while loading and on a network
	 * error.
	 */
	private NLPullRefreshView mRefreshableView;
	private RecommendActivity mContext;
	private ScreenParams screenParams;
	/**
	 * mPlayBt's background is switched in onResume from the session music flag.
	 */
	private ImageButton mSearchBt, mPlayBt;
	private static String TAG = "RecommendActivity";
	private HttpTask mHttp;
	private LinearLayout mDataLoadView, mNetErrorView;
	private RelativeLayout mViewFlowContentLayout;
	private LinearLayout mViewFlowLayout;
	private FocusImageAdapter mFocusImageAdapter;
	private CircleFlowIndicator mCircleFlowIndicator;
	private ViewFlow mViewFlow;
	private TextView mFocusLanmu, mFocusTv;
	private RecommendTitleListAdapter mRecTitleAdapter;
	private GridViewAdapter mClassAdapter;
	/**
	 * Passed to ReqRecListener and sent as the handler's message code: NORMAL_REFRESH also ends
	 * the pull refresh and shows a toast; on failure FIRST_REFRESH shows the error view while
	 * NORMAL_REFRESH only shows a toast.
	 */
	private static int FIRST_REFRESH = 1, NORMAL_REFRESH = 2;

	/**
	 * Item counts of the three grids, also used as their column counts so each grid is a single
	 * row.
	 */
	private int mGridNum01, mGridNum02, mGridNum03;
	/**
	 * 当前选中的分类标题位置加一
	 */
	private int mTitleSetNum = 0;

	private ImageView mMoreImg;
	private LinearLayout mMoreBt;
	/**
	 * 首页数据文件
	 */
	IndexDto mIndex = new IndexDto();
	/**
	 * 焦点图数据
	 */
	private ArrayList<IndexItemDto> mFocusList = new ArrayList<IndexItemDto>();
	/**
	 * 焦点图展示容器大小
	 */
	private int mFocusViewSize[] = new int[2];

	/**
	 * 推荐图数据
	 */
	private ArrayList<IndexItemDto> mRecList = new ArrayList<IndexItemDto>();
	/**
	 * 新节目菜单
	 */
	private ArrayList<IndexItemDto> mNewList = new ArrayList<IndexItemDto>();
	/**
	 * 分类菜单
	 */
	private ArrayList<IndexItemDto> mClassList = new ArrayList<IndexItemDto>();
	/**
	 * 标题菜单
	 */
	private ArrayList<IndexItemDto> mBiaoqianList = new ArrayList<IndexItemDto>();
	/**
	 * 标题菜单
	 */
	private ArrayList<String> mTitleList = new ArrayList<String>();
	/**
	 * 下载管理
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Item column width and the more-image height, computed in initGridView and reused by
	 * initClassGridView, so initGridView must run before any category switch.
	 */
	private int width;
	private int height;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		mContext = this;
		// 友盟版本更新
		UmengUpdateAgent.update(mContext);
		// mContext is set above because findViews calls setFocusViewParams, which passes mContext
		// to WindowSize.
		mHttp = new HttpTask(mContext);
		findViews();
		setListeners();
		// initData needs the views found and the listeners set first.
		initData();
	}

	private void initData() {
		// A null index or one with no modules falls back to JsonAPI.
		mIndex = Session.getInstence(mContext).getmIndexDto();
		if (mIndex == null || mIndex.getModulelist().size() == 0) {
			if (JsonAPI.readIndexJson(mContext) == null) {
				// 显示网络异常，点击刷新
				mViewFlowContentLayout.setVisibility(View.GONE);
				// Neither source has data: only the error view stays visible, and tapping it
				// starts the request chain in onClick.
				mRefreshableView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				mDataLoadView.setVisibility(View.GONE);
				return;
			} else
				mIndex = JsonAPI.readIndexJson(mContext);
		}
		// An index from Session or from the cached file shows the page.
		mViewFlowContentLayout.setVisibility(View.VISIBLE);
		mRefreshableView.setVisibility(View.VISIBLE);
		mNetErrorView.setVisibility(View.GONE);
		mDataLoadView.setVisibility(View.GONE);
		// 获取焦点图
		mFocusList.clear();
		// The lists are cleared because initData runs again after every refresh and would
		// otherwise append duplicates.
		mRecList.clear();
		mNewList.clear();
		mClassList.clear();
		mBiaoqianList.clear();
		mTitleList.clear();
		mFocusList.addAll(mIndex.getModulelist().get(0).getDatalist());
		mRecList.addAll(mIndex.getModulelist().get(1).getDatalist());
		mNewList.addAll(mIndex.getModulelist().get(2).getDatalist());
		// Modules are read by position: 0 focus, 1 recommended, 2 new, 3 onward categories, and
		// the last one holds the title entries; fewer than four modules makes get(3) throw
		// IndexOutOfBoundsException.
		int n = mIndex.getModulelist().size();
		mBiaoqianList.addAll(mIndex.getModulelist().get(n - 1)
				.getDatalist());
		// initClassTitle(0) reloads this same module 3 when initView runs.
		mClassList.addAll(mIndex.getModulelist().get(3).getDatalist());
		Log.e(TAG, "首页底部标签：" + mBiaoqianList);
		// 获取易听分类
		mGridNum01 = mRecList.size();
		mGridNum02 = mNewList.size();
		// 获取频道分类
		mGridNum03 = mClassList.size();
		// The adapter wraps mClassList itself, so later clear and addAll on that list only need
		// notifyDataSetChanged.
		mClassAdapter = new GridViewAdapter(mContext, mClassList);
		// 底部标签
		for (IndexItemDto dto : mBiaoqianList) {
			// One title per entry of the last module; title position num later selects module num
			// + 3.
			mTitleList.add(dto.getTitle());
			Log.e(TAG, dto.getTitle() + "");
		}
		initView();
	}

	@Override
	protected void findViews() {

		// Dialog shown while exiting; it cannot be cancelled by back or by touching outside.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在退出...");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		mSearchBt = (ImageButton) findViewById(R.id.rec_search_bt);
		mPlayBt = (ImageButton) findViewById(R.id.rec_play_bt);
		mDataLoadView = (LinearLayout) findViewById(R.id.data_loading_view);
		mNetErrorView = (LinearLayout) findViewById(R.id.net_error_view);
		mViewFlowContentLayout = (RelativeLayout) findViewById(R.id.home_view_flow_content_layout);
		mViewFlowLayout = (LinearLayout) findViewById(R.id.home_view_flow_layout);
		mCircleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.home_view_flow_indicator);
		mFocusLanmu = (TextView) findViewById(R.id.home_focus_lanmu);
		mFocusTv = (TextView) findViewById(R.id.home_focus_tv);
		mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
		mGridView01 = (GridView) findViewById(R.id.scroll01_grid);// 推荐一览
		mGridView02 = (GridView) findViewById(R.id.scroll02_grid);// 新节目
		mGridView03 = (GridView) findViewById(R.id.scroll03_grid);// 分类节目
		mTitleGirdView = (GridView) findViewById(R.id.scroll_title_grid);
		mMoreBt = (LinearLayout) findViewById(R.id.more_bt);
		mMoreImg = (ImageView) findViewById(R.id.more_img);
		// Needs mViewFlowContentLayout found above; its layout params are cast to
		// LinearLayout.LayoutParams.
		setFocusViewParams();
	}

	/**
	 * 初始化焦点图、列表及分类标题
	 */
	private void initView() {
		// Order matters: initGridView creates mRecTitleAdapter and computes width, both used by
		// initClassTitle.
		initFocusViewFlow();
		initGridView();
		initClassTitle(0);
	}

	/**
	 * 初始化分类列表
	 * 
	 * @param num
	 *            点击的位置
	 */
	private void initClassTitle(int num) {
		mRecTitleAdapter.select(num);
		// Stored as num + 1 and handed to MainActivityGroup.CheckedToCla when the more button or
		// image is tapped.
		mTitleSetNum = num + 1;
		mClassList.clear();
		// For example, tapping title 2 loads module 5 into the category grid.
		mClassList.addAll(mIndex.getModulelist().get(num + 3).getDatalist());
		initClassGridView();
	}

	/**
	 * 初始化焦点图
	 */
	private void initFocusViewFlow() {
		// With no focus items the banner container keeps whatever views it already holds.
		if (mFocusList.size() != 0) {
			// Removes the previous ViewFlow so that a reload does not stack a second banner.
			mViewFlowLayout.removeAllViews();
			String title = mFocusList.get(0).getTitle();
			String brief = mFocusList.get(0).getBrief();
			mFocusLanmu.setText(title);
			if (brief != null && brief.length() > 0) {
				mFocusTv.setText(brief);
			} else {
				mFocusTv.setText("");
			}
			mViewFlow = new ViewFlow(mContext);
			mViewFlow.setUseFor(ViewFlow.USE_FOR_BANNER);
			mViewFlow.setFlowIndicator(mCircleFlowIndicator);
			mViewFlow.setTimeSpan(4000);
			// The side buffer is set to the number of focus images.
			mViewFlow.setmSideBuffer(mFocusList.size()); // 实际图片张数，
			mFocusImageAdapter = new FocusImageAdapter(mContext, mFocusList,
					mFocusViewSize);
			mViewFlow.setAdapter(mFocusImageAdapter, 0);
			mViewFlow
					.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

						@Override
						public void onSwitched(View view, int position) {
							// The position indexes mFocusList, so the title and brief follow the
							// image being shown.
							String title = mFocusList.get(position).getTitle();
							String brief = mFocusList.get(position).getBrief();
							mFocusLanmu.setText(title);
							if (brief != null && brief.length() > 0) {
								mFocusTv.setText(brief);
							} else {
								mFocusTv.setText("");
							}
						}
					});
			LinearLayout.LayoutParams mParentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mViewFlowLayout.addView(mViewFlow, mParentParams);

			// Auto play starts only with two or more images.
			if (mFocusList.size() > 1) {
				mViewFlow.startAutoFlowTimer(); // 启动自动播放
			}
		}
	}

	/**
	 * 设置焦点图宽高
	 */
	private void setFocusViewParams() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewFlowContentLayout
				.getLayoutParams();
		int mScreenWidth = WindowSize.getWindowSize(mContext)[0];
		int mScreenHigh = WindowSize.getWindowSize(mContext)[1];
		// The shorter screen side is used, so the banner height stays the same in either
		// orientation: a 1080 by 1920 window gives height (int)(1080 * 0.44) = 475.
		mScreenWidth = Math.min(mScreenWidth, mScreenHigh); // 横竖屏切换
		lp.height = (int) (mScreenWidth * 0.44f);
		// The same size is given to FocusImageAdapter for its images.
		mFocusViewSize[0] = mScreenWidth;
		mFocusViewSize[1] = lp.height;

		mViewFlowContentLayout.setLayoutParams(lp);
		mViewFlowContentLayout.requestLayout();
	}

	/**
	 * 初始化推荐一览、新节目及分类标题列表
	 */
	@SuppressWarnings("deprecation")
	private void initGridView() {
		screenParams = ScreenUtils.initScreenParams(mContext);
		// About two and a half items fit across the screen: an app width of 1100 gives (1100 - 20)
		// / 2.5 = 432 and height (int)(432 * 0.57) = 246.
		width = (int) ((screenParams.getAppScreenW() - 20) / 2.5);
		height = (int) (width * 0.57);
		// A grid with zero items gets no adapter and keeps its layout defaults.
		if (mGridNum01 > 0) {
			mGridView01.setAdapter(new GridViewAdapter(mContext, mRecList));
			mGridView01.setNumColumns(mGridNum01);
			mGridView01.setColumnWidth(width);
			// The grid is sized to hold all items in one row: 5 items of width 432 give (432 + 10)
			// * 5 = 2210 pixels.
			mGridView01.setLayoutParams(new LinearLayout.LayoutParams(
					(width + 10) * mGridNum01, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (mGridNum02 > 0) {
			mGridView02.setAdapter(new GridViewAdapter(mContext, mNewList));
			mGridView02.setNumColumns(mGridNum02);
			mGridView02.setColumnWidth(width);
			mGridView02.setLayoutParams(new LinearLayout.LayoutParams(
					(width + 10) * mGridNum02, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// 分类标题列表
		mRecTitleAdapter = new RecommendTitleListAdapter(mContext, mTitleList);
		mTitleGirdView.setAdapter(mRecTitleAdapter);
		// One column per title, 180 pixels each, so the titles also form a single row.
		mTitleGirdView.setNumColumns(mTitleList.size());
		mTitleGirdView.setLayoutParams(new LinearLayout.LayoutParams(
				mTitleList.size() * 180, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTitleGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position selects the title and the category module shown below it.
				initClassTitle(arg2);
			}
		});
		// The category grid is sized later by initClassGridView, called from initClassTitle.
		mGridView03.setAdapter(mClassAdapter);
		mMoreImg.setLayoutParams(new LinearLayout.LayoutParams(width - 20,
				height));
	}

	/**
	 * 设置分类项的宽度
	 */
	private void initClassGridView() {
		// Recomputed on each category switch, because each category has its own item count.
		mGridNum03 = mClassList.size();
		mGridView03.setNumColumns(mGridNum03);
		mGridView03.setColumnWidth(width);
		mGridView03.setLayoutParams(new LinearLayout.LayoutParams(
				(width + 10) * mGridNum03, LinearLayout.LayoutParams.WRAP_CONTENT));
		mClassAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListeners() {
		// The activity itself handles these clicks in onClick.
		mSearchBt.setOnClickListener(mContext);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mNetErrorView.setOnClickListener(mContext);
		mMoreBt.setOnClickListener(mContext);
		mMoreImg.setOnClickListener(mContext);
		mRefreshableView.setRefreshListener(mContext);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		MainActivityGroup group = null;
		switch (v.getId()) {
		case R.id.net_error_view:
			// Starts the chain: main config first, and its success then requests the index.
			mHttp.startMainSetReq(new ReqMainListener());
			break;
		case R.id.rec_search_bt:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		case R.id.more_bt:
		case R.id.more_img:
			group = MainActivityGroup.getInstance();
			// After initView has run, mTitleSetNum is at least 1.
			group.CheckedToCla(mTitleSetNum);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the thread that builds the activity, so initData runs on that thread for every
	 * message, whatever its code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == NORMAL_REFRESH) {
				mRefreshableView.finishRefresh();
				Toast.makeText(mContext, "刷新完成", Toast.LENGTH_SHORT).show();
			}
			initData();
		}
	};

	/**
	 * First stage of the startup request chain, started from the error view.
	 */
	private class ReqMainListener extends AjaxCallBack {

		@Override
		public void onStart() {
			super.onStart();
			// Only the loading view shows while the request runs.
			mViewFlowContentLayout.setVisibility(View.GONE);
			mRefreshableView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.GONE);
			mDataLoadView.setVisibility(View.VISIBLE);

			Log.e(TAG, "开始下载主配置文件！");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			// 解析主配置
			ConfigDto mainsetDto = JsonAPI.readMainSetJson(mContext);
			if (mainsetDto == null) {
				Log.e(TAG, "下载主配置文件成功！==>null");
			}
			// 请求首页数据
			mHttp.startIndexReq(new ReqRecListener(FIRST_REFRESH));
			Log.e(TAG, "下载主配置文件成功！" + t.toString());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mViewFlowContentLayout.setVisibility(View.GONE);
			mRefreshableView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.VISIBLE);
			mDataLoadView.setVisibility(View.GONE);
			Log.e(TAG, "下载主配置文件失败！");
		}
	}

	private class ReqRecListener extends AjaxCallBack {

		private int refreshType;

		public ReqRecListener(int refreshType) {
			this.refreshType = refreshType;
		}

		@Override
		public void onStart() {
			super.onStart();
		
			
			Log.e(TAG, "rec@开始下载文件！");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			// 解析数据
			mIndex = JsonAPI.readIndexJson(mContext);
			handler.sendEmptyMessage(refreshType);
			Log.e(TAG, "rec@下载文件成功！" + t.toString());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A first load has nothing to show, so the error view appears; a pull refresh keeps
			// the current content and only ends the refresh.
			if (refreshType == FIRST_REFRESH) {
				mViewFlowContentLayout.setVisibility(View.GONE);
				mRefreshableView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				mDataLoadView.setVisibility(View.GONE);
			} else {
				mRefreshableView.finishRefresh();
				Toast.makeText(mContext, "网络出错啦！", Toast.LENGTH_LONG).show();
			}
			Log.e(TAG, "rec@下载文件失败！");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flag value 2 selects the highlighted play background; any other value selects the normal
		// one.
		if (Session.getInstence().getmMusicFlag() == 2) {
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		} else {
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}

	@Override
	public void onRefresh(NLPullRefreshView view) {
		// Pull-to-refresh requests only the index, not the main config.
		mHttp.startIndexReq(new ReqRecListener(NORMAL_REFRESH));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// 捕获返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Back released opens the exit dialog and returns false; every other key goes to the
			// superclass.
			openExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void openExitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("退出")
				.setMessage("确定要退出微视FM？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Shows the blocking dialog, reports the process end to the analytics
						// agent, then pauses downloads in the background.
						loadingDialog.show();
						MobclickAgent.onKillProcess(RecommendActivity.this);
						new loadTask().execute();

					}

				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Pauses downloads in doInBackground, off the UI thread; onPostExecute then runs on the UI
	 * thread and schedules mPauseLoad.
	 */
	private class loadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The dialog stays up for another 2000 ms before the app closes.
			mPauseLoad.sendEmptyMessageDelayed(0, 2000);

		}

		@Override
		protected Object doInBackground(Object... params) {
			shutDownloading();
			return null;
		}

	}

	/**
	 * Dismisses the exit dialog and finishes every live activity through UiUtils.
	 */
	private Handler mPauseLoad = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
			UiUtils.finishAllALiveAcitity();
		};
	};

	/**
	 * 后台暂停下载模式
	 * 
	 */
	private void shutDownloading() {

		// A new DownloadManager is built on each exit.
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());

		// Queries all downloads, limited to those shown in the downloads UI.
		mDownloadManager.setAccessAllDownloads(true);

		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);

		mCursor = mDownloadManager.query(baseQuery);

		long loading_id;

		// A null cursor means nothing is paused.
		if (mCursor != null) {
			mIdColumnId = mCursor.getColumnIndexOrThrow("_id");
			mStatusColumnId = mCursor.getColumnIndexOrThrow("status");
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			mCursor.moveToFirst();
			while (!(mCursor.isAfterLast())) {
				// Only downloads with running status are paused; the rest are left as they are.
				if (mCursor.getInt(mStatusColumnId) == DownloadManager.STATUS_RUNNING) {
					loading_id = mCursor.getLong(mIdColumnId);
					mDownloadManager.pauseDownload(loading_id);
					Log.d(TAG, "loading_id:" + loading_id);
				}
				mCursor.moveToNext();
			}
			mCursor.close();
		} 
	}

}
