/*
 * Shows a paged list of items for the category named by the "third_name" intent extra, fetched
 * from the session's type URL. onCreate binds views and listeners, builds the request URL and
 * adapter, starts the download service, then requests page 1. The nested callBack fills the list
 * shared with the adapter and switches between the loading, error, action and list views.
 * Pull-to-refresh and load-more wait two seconds, change mPage and request again, and each
 * response decides whether more pages can be loaded. Mode buttons put the adapter into a selection
 * mode kept in setType, and the start button then saves favourites, queues downloads or opens the
 * player.
 */
package com.selvezo.weishifm.view.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.download.DownloadService;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.module.network.HttpTask;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.adapter.ClaListAdapter;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.search.SearchActivity;
import com.selvezo.weishifm.view.widgets.XListView;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThirdListActivity extends BaseActivity implements XListView.IXListViewListener {

	private String TAG = "ThirdListActivity";
	private Context mContext;

	private HttpTask mTask;
	/**
	 * Page number sent with each request: starts at 1, is reset by refresh and raised by
	 * load-more.
	 */
	private int mPage = 1;
	private String mUrl;
	private String mName;
	/**
	 * Backing list held by the adapter; a page-1 response replaces its contents and later pages
	 * append to it.
	 */
	private ArrayList<IndexItemDto> mList = new ArrayList<IndexItemDto>();
	private Handler mHandler = new Handler();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * True while a request comes from a pull, so onStart keeps the list on screen instead of the
	 * full-screen loading view; every callback outcome sets it back to false.
	 */
	private boolean mPullRefresh = false;
	/**
	 * Whether more pages remain, as decided by the last successful response; leaving selection
	 * mode restores load-more from this value.
	 */
	private boolean mPullFlag = false;

	/**
	 * Selection mode: 1 favourite, 2 download, 3 listen; 0 until a mode button is pressed.
	 */
	private int setType = 0;

	private TextView mTitleTv;
	private ImageButton mSearchBt;
	private ImageButton mPlayBt;
	private XListView mListView;
	private ClaListAdapter mAdapter;

	private LinearLayout mDataLoadView;
	private LinearLayout mNetErrorView;

	private RelativeLayout mSetView;
	private LinearLayout mSetLinear;
	private LinearLayout mStartLinear;
	private Button mSetLoadBt;
	private Button mSetFavBt;
	private Button mSetListenBt;
	private Button mSetAllBt;
	private Button mStartBt;
	private Button mCancleBt;

	DownloadManager mDownloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_list);
		// The order matters: init uses the views found here, and reqData needs the mUrl that init
		// builds.
		findViews();
		setListeners();
		init();
		reqData();
	}

	private void init() {
		mContext = this;
		mTask = new HttpTask(this);
		mName = getIntent().getStringExtra("third_name");
		mTitleTv.setText(mName);
		String url = Session.getInstence(this).getTypeUrl();
		String name = "";
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// If encoding throws, name stays empty and the request carries an empty type value.
		try {
			name = URLEncoder.encode(mName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mUrl = url + "?type=" + name;
		// Must run before the adapter is built, because the adapter receives mDownloadManager.
		initDownload();
		mAdapter = new ClaListAdapter(this, mList, mDownloadManager);
		mListView.setAdapter(mAdapter);
	}

	private void initDownload() {
		mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		this.startService(intent);
		Log.e(TAG, "startLoadService");
	}

	protected void findViews() {
		mSearchBt = (ImageButton) findViewById(R.id.search_bt);
		mPlayBt = (ImageButton) findViewById(R.id.third_playing_bt);
		mTitleTv = (TextView) findViewById(R.id.third_title);
		mDataLoadView = (LinearLayout) findViewById(R.id.data_loading_view);
		mNetErrorView = (LinearLayout) findViewById(R.id.net_error_view);
		mSetView = (RelativeLayout) findViewById(R.id.cla_set_ll);
		mSetLinear = (LinearLayout) findViewById(R.id.set_load_or_fav);
		mSetLoadBt = (Button) findViewById(R.id.set_load_bt);
		mSetFavBt = (Button) findViewById(R.id.set_fav_bt);
		mSetListenBt = (Button) findViewById(R.id.set_listen_bt);
		mStartLinear = (LinearLayout) findViewById(R.id.start_load_or_fav);
		mSetAllBt = (Button) findViewById(R.id.set_all_bt);
		mStartBt = (Button) findViewById(R.id.start_bt);
		mCancleBt = (Button) findViewById(R.id.cancle_bt);
		mListView = (XListView) findViewById(R.id.third_listview);
	}

	protected void setListeners() {
		mSearchBt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(this));
		mNetErrorView.setOnClickListener(this);
		mSetLoadBt.setOnClickListener(this);
		mSetFavBt.setOnClickListener(this);
		mSetListenBt.setOnClickListener(this);
		mSetAllBt.setOnClickListener(this);
		mStartBt.setOnClickListener(this);
		mCancleBt.setOnClickListener(this);
		mListView.setXListViewListener(this);
	}

	private void reqData() {
		// Example: with mUrl "base?type=x" and mPage 2 the request is
		// "base?type=x&clickNum=true&page=2".
		String url = mUrl + "&clickNum=true" + "&page=" + mPage;
		mTask.reqData(url, new callBack());
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPage = 1;
				mPullRefresh = true;
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// onFailure takes mPage back if this request fails.
				mPage++;
				mPullRefresh = true;
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Sends the request and at once stops the header and footer indicators and stamps the refresh
	 * time; the data itself arrives later through callBack.
	 */
	private void onLoad() {
		reqData();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		String str = dateFormat.format(new Date());
		mListView.setRefreshTime(str);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_bt:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		case R.id.net_error_view:
			reqData();
			break;

		// Each mode button hides the action bar, shows start and cancel, labels the start button
		// and puts the adapter into selection mode; both pulls are disabled so the list cannot
		// change while items are selected.
		case R.id.set_load_bt:
			mSetLinear.setVisibility(View.GONE);
			mStartBt.setText("开始下载");
			setType = 2;
			mStartLinear.setVisibility(View.VISIBLE);
			mAdapter.setSelectList(true, setType);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			break;
		case R.id.set_fav_bt:
			mSetLinear.setVisibility(View.GONE);
			mStartBt.setText("开始收藏");
			setType = 1;
			mStartLinear.setVisibility(View.VISIBLE);
			mAdapter.setSelectList(true, setType);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			break;
		case R.id.set_listen_bt:
			mSetLinear.setVisibility(View.GONE);
			mStartBt.setText("开始收听");
			setType = 3;
			mStartLinear.setVisibility(View.VISIBLE);
			mAdapter.setSelectList(true, setType);
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
			break;
		case R.id.set_all_bt:
			mAdapter.selectAllList();
			break;
		case R.id.start_bt:
			// An empty selection only shows a toast and breaks out, so the view stays in selection
			// mode.
			if (setType == 1) {// 收藏
				if (!mAdapter.isSelect()) {
					Toast.makeText(mContext, "请选择收藏内容！", Toast.LENGTH_LONG).show();
					break;
				} else {
					if (WsSQLite.saveRadiosToFAv(mAdapter.getAddToFavList())) {
						Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
					}
				}
			} else if (setType == 2) {// 下载
				if (!mAdapter.isSelect()) {
					Toast.makeText(mContext, "请选择下载内容！", Toast.LENGTH_LONG).show();
					break;
				} else {
					if (WsSQLite.saveRadiosToLoading(mAdapter.getAddToLoadingList())) {
						Toast.makeText(mContext, "已添加到下载列表！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "添加到下载列表失败！", Toast.LENGTH_LONG).show();
					}
				}
			} else {// 收听
				if (!mAdapter.isSelect()) {
					Toast.makeText(mContext, "请选择收听内容！", Toast.LENGTH_LONG).show();
					break;
				} else {
					// The whole selection is stored in the session for the player, and its first
					// item is passed as the one to open.
					List<IndexItemDto> list = mAdapter.getAddToListenList();
					Session session = Session.getInstence();
					session.setShoutingList(list);
					IndexItemDto dto = list.get(0);
					Intent it = new Intent(mContext, MusicPlayerActivity.class);
					it.setAction("0");
					it.putExtra("from", "clalist_shouting");
					it.putExtra("ft", "clalist_shouting");
					it.putExtra("radio_list", dto);
					startActivity(it);
				}
			}
			// Reached after favourite, download or listen runs, whether the save succeeded or not:
			// selection mode is left, refresh is re-enabled and load-more returns only if
			// mPullFlag says pages remain.
			mSetLinear.setVisibility(View.VISIBLE);
			mStartLinear.setVisibility(View.GONE);
			mAdapter.selectCancle();
			mAdapter.setSelectList(false, setType);
			mListView.setPullLoadEnable(mPullFlag);
			mListView.setPullRefreshEnable(true);
			break;
		case R.id.cancle_bt:
			mSetLinear.setVisibility(View.VISIBLE);
			mStartLinear.setVisibility(View.GONE);
			mAdapter.selectCancle();
			mAdapter.setSelectList(false, setType);
			mListView.setPullLoadEnable(mPullFlag);
			mListView.setPullRefreshEnable(true);
			break;

		default:
			break;
		}
	}

	private class callBack extends AjaxCallBack<String> {

		@Override
		public void onStart() {
			super.onStart();
			mNetErrorView.setVisibility(View.GONE);
			mSetLinear.setVisibility(View.GONE);
			// A first load or a retry from the error view shows the loading view in place of the
			// list; a pull keeps the list visible.
			if (!mPullRefresh) {
				mDataLoadView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				mDataLoadView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Log.i(TAG, t);
			IndexDto dto = JsonAPI.readClassListJson(t);
			// Total item count reported by the first module; only the first module's data list is
			// used.
			int maxNum = dto.getModulelist().get(0).getTotalnum();
			// Clearing on page 1 makes a refresh replace the list instead of appending duplicates.
			if (mPage == 1) {
				mList.clear();
			}
			mList.addAll(dto.getModulelist().get(0).getDatalist());
			// An empty result shows the empty list, which a pull can refresh; the action bar stays
			// hidden.
			if (mList == null || mList.size() < 1) {
				mDataLoadView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mPullRefresh = false;
				mAdapter.notifyDataSetChanged();
			} else {
				// Example: with maxNum 25, a list of 20 after page 2 keeps load-more on; once page
				// 3 brings it to 25, load-more is turned off.
				if (mList.size() > 0 && mList.size() >= maxNum) {
					mPullFlag = false;
					mListView.setPullLoadEnable(false);
				} else {
					mPullFlag = true;
					mListView.setPullLoadEnable(true);
				}
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mPullRefresh = false;
				mAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// With items already shown, a failure only shows a toast and keeps the list; with
			// none, the error view replaces the list, and tapping it calls reqData again.
			if (mList.size() > 0) {
				mSetLinear.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "网络数据出错！", Toast.LENGTH_LONG).show();
			} else {
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				mSetLinear.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
			// A failed page is asked for again by the next load-more.
			if (mPage > 1) {
				mPage--;
			}
			mPullRefresh = false;
			Log.e(TAG, "请求列表失败！");
		}

	}

}
