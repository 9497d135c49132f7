/*
 * Shows a two-level category browser for radio items and lets the user favourite, download or play
 * several of them at once. onResume drives setup: initData reads the category tree from the
 * configuration held by Session, and initView, setFirstTitle, initSecondTitles and checkList then
 * fill both title grids and the item list. A second-level entry with third-level entries is listed
 * locally; any other is paged from the server by doWork. If no category configuration exists,
 * ReqMainSet fetches it and calls initData again. The item list in mList is shared with whichever
 * ClaListAdapter is current, changed in place and then redrawn.
 */
package com.selvezo.weishifm.view.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.download.DownloadService;
import com.selvezo.weishifm.module.dto.ClasslistDto;
import com.selvezo.weishifm.module.dto.ConfigDto;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.PrimaryDto;
import com.selvezo.weishifm.module.dto.SecondaryDto;
import com.selvezo.weishifm.module.dto.ThirdaryDto;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.module.network.HttpTask;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.adapter.ClaListAdapter;
import com.selvezo.weishifm.view.adapter.ClaSecTitleAdapter;
import com.selvezo.weishifm.view.adapter.RecommendTitleListAdapter;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.search.SearchActivity;
import com.selvezo.weishifm.view.widgets.XListView;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分类界面
 * 
 */
public class ClassifyActivity extends BaseActivity implements XListView.IXListViewListener {
	private static String TAG = "ClassifyActivity";
	private ImageButton mSearchBt, mPlayBt;
	private GridView mFirstTitleGrid, mSecondTitleGrid;

	private HorizontalScrollView mTitleView01, mTitleView02;
	private RelativeLayout mSetView;
	private LinearLayout mDataLoadView, mNetErrorView;
	private LinearLayout mSetLinear;
	private Button mSetAllBt, mSetFavBt, mSetListenBt, mCancleBt, mStartBt, mSetLoadBt;
	private RecommendTitleListAdapter mFirstTitleAdapter;
	private ClaListAdapter mAdapter;
	private ClaSecTitleAdapter mTitleAdapter;
	/**
	 * 1-based index of the selected first-level category; 0 means no category has been loaded yet,
	 * which onResume checks.
	 */
	private int mTitleSetNum = 0;
	private XListView mListView;
	private Context mContext;

	/**
	 * Second-level entries of the selected category, shared with mTitleAdapter and refilled in
	 * place by initSecondTitles.
	 */
	private ArrayList<SecondaryDto> mSecondTitleList = new ArrayList<SecondaryDto>();
	private ArrayList<String> mFirstTitleList = new ArrayList<String>();
	private ArrayList<PrimaryDto> mTitleList = new ArrayList<PrimaryDto>();
	/**
	 * Backs every ClaListAdapter this class creates, so it is cleared and filled in place and
	 * never replaced.
	 */
	private ArrayList<IndexItemDto> mList = new ArrayList<IndexItemDto>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		mContext = this;
		// mDownloadManager must exist before onResume builds the list, because initListView and
		// checkList hand it to ClaListAdapter.
		initDownload();
		findViews();
		setListeners();
		Log.e(TAG, "onCreate");
	}

	private void initData() {
		ConfigDto mainDto = Session.getInstence(mContext).getMainSet();
		ClasslistDto dto = mainDto.getClasslist();
		mTypeUrl = Session.getInstence(mContext).getTypeUrl();
		// With no category tree, only the error view is shown and refreshType is cleared, so a tap
		// on that view requests the configuration instead of a list page.
		if (dto == null || dto.getPrimary().size() == 0) {
			mTitleView01.setVisibility(View.GONE);
			mTitleView02.setVisibility(View.GONE);
			mDataLoadView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.VISIBLE);
			mSetView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			// Gives the error-view tap in onClick an HttpTask for the configuration request.
			mHttpTask = new HttpTask(mContext);
			refreshType=false;
			return;
		}

		mTitleView01.setVisibility(View.VISIBLE);
		mTitleView02.setVisibility(View.VISIBLE);
		mDataLoadView.setVisibility(View.GONE);
		mNetErrorView.setVisibility(View.GONE);
		mSetView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		refreshType=true;
		// Appends rather than replaces, so mTitleList grows each time initData runs.
		mTitleList.addAll(dto.getPrimary());
		// Names are filled only on the first run; later runs keep the earlier names.
		if (mFirstTitleList.size() == 0) {
			/** 处理标题分类 **/
			for (PrimaryDto p : mTitleList) {
				mFirstTitleList.add(p.getName());
			}
		}

		System.out.println("标题：" + mFirstTitleList);
		// Seeds the second-level list from the first category; setFirstTitle then replaces it with
		// the entries of mTitleSetNum.
		mSecondTitleList.addAll(mTitleList.get(0).getSecondary());

		String keyWord = "";
		try {
			keyWord = URLEncoder.encode(mSecondTitleList.get(0).getName(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "keyWord_encode_e");
		}
		// Placeholder base URL for the first entry; checkList replaces it once a second-level
		// entry is chosen.
		mBaseUrl = mTypeUrl + "?type=" + keyWord;
		initView();
	}

	// 初始化下载
	private void initDownload() {
		mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
		Log.e(TAG, "startLoadService");
		// 启动服务
	}

	private FinalHttp mFhttp;
	private int mPage = 1;
	/**
	 * Page count derived from the server's total; it is only logged.
	 */
	private int mTotal = 0;
	private String mBaseUrl = "";
	private String mTypeUrl = "";

	/**
	 * Requests one page of items for base_url and updates mList and the visible views from the
	 * response; mPage and mPullRefresh must be set before calling.
	 */
	public void doWork(String base_url) {
		mFhttp = new FinalHttp();

		final StringBuffer url = new StringBuffer();
		url.append(base_url);
		url.append("&clickNum=true");
		// For mPage 2 the request is base_url + "&clickNum=true&page=2".
		url.append("&page=" + mPage);

		String dateStr = dateFormat.format(new Date());
		mListView.setRefreshTime(dateStr);
		mFhttp.get(url.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.GONE);
				// A first load swaps the list for the full-screen loading view; a pull keeps the
				// current list on screen.
				if (!mPullRefresh) {
					mDataLoadView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mDataLoadView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
					Log.e(TAG, "开始请求列表！" + url.toString());

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e(TAG, "请求列表成功！" + t.toString());

				IndexDto dto = JsonAPI.readClassListJson(t.toString());
				// Only the first module of the response is read, both for the total and for the
				// items.
				int totalnum = dto.getModulelist().get(0).getTotalnum();
				// Page 1 replaces the list; later pages append to it.
				if (mPage == 1) {
					mList.clear();
				}
				mList.addAll(dto.getModulelist().get(0).getDatalist());
				// An empty category shows its empty list, which a pull can refresh.
				if (mList == null || mList.size() < 1) {
					mDataLoadView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mPullRefresh = false;
					mAdapter.notifyDataSetChanged();
					return;
				}
				// Load-more is offered only while fewer items are held than the server's total;
				// mPullFlag keeps that answer so selection mode can restore it.
				if (mList.size() > 0 && mList.size() >= totalnum) {
					mPullFlag = false;
					mListView.setPullLoadEnable(false);
				} else {
					mPullFlag = true;
					mListView.setPullLoadEnable(true);
				}
				// Ten items per page: a total of 25 gives 3 pages.
				mTotal = (int) Math.ceil((double) totalnum / 10);
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mPullRefresh = false;
				Log.e(TAG, "MM" + mTotal);
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Items already shown are kept on screen and only a toast reports the failure.
				if(mList.size()>0){
					mSetLinear.setVisibility(View.VISIBLE);
					Toast.makeText(mContext, "网络数据出错！", Toast.LENGTH_LONG).show();
				}else{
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
		});
	}

	@Override
	protected void findViews() {
		mSearchBt = (ImageButton) findViewById(R.id.search_bt);
		mPlayBt = (ImageButton) findViewById(R.id.playing_bt);
		mTitleView01 = (HorizontalScrollView) findViewById(R.id.cla_first_titles_ll);
		mTitleView02 = (HorizontalScrollView) findViewById(R.id.cla_second_title_ll);
		mFirstTitleGrid = (GridView) findViewById(R.id.cla_fir_title_grid);
		mSecondTitleGrid = (GridView) findViewById(R.id.cla_sec_title_grid);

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
		mListView = (XListView) findViewById(R.id.cla_listview);
	}

	private void initView() {
		mFirstTitleAdapter = new RecommendTitleListAdapter(this, mFirstTitleList);
		mFirstTitleGrid.setAdapter(mFirstTitleAdapter);
		mFirstTitleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions are 0-based, while setFirstTitle takes the 1-based category
				// number.
				setFirstTitle(position + 1);
			}
		});

		mTitleAdapter = new ClaSecTitleAdapter(ClassifyActivity.this, mSecondTitleList);
		mSecondTitleGrid.setAdapter(mTitleAdapter);
		mSecondTitleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing another entry leaves selection mode before the list is rebuilt.
				mSetLinear.setVisibility(View.VISIBLE);
				mStartLinear.setVisibility(View.GONE);
				mAdapter.setSelectList(false, 0);
				mTitleAdapter.selectTitle(position);
				checkList(mSecondTitleList.get(position));
			}
		});
		initListView();
		mDataLoadView.setVisibility(View.VISIBLE);
		mNetErrorView.setVisibility(View.GONE);
		mSetLinear.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		// Opens the category onResume chose, so the first grid shows it already selected.
		setFirstTitle(mTitleSetNum);
	}

	private void initListView() {
		mAdapter = new ClaListAdapter(this, mList, mDownloadManager);
		mListView.setPullRefreshEnable(true);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		// Runs the delayed refresh and load-more work in onRefresh and onLoadMore.
		mHandler = new Handler();
	}

	/**
	 * @decription 设置标题顺序组
	 */
	private void setFirstTitle(int num) {
		mSetLinear.setVisibility(View.VISIBLE);
		mStartLinear.setVisibility(View.GONE);
		mAdapter.setSelectList(false, 0);
		mFirstTitleGrid.setNumColumns(mFirstTitleList.size());
		
		// Each title gets 180 pixels, so four titles make the grid 720 pixels wide inside its
		// horizontal scroll view.
		mFirstTitleGrid.setLayoutParams(new LinearLayout.LayoutParams(180*mFirstTitleList.size(), LinearLayout.LayoutParams.WRAP_CONTENT));

		mFirstTitleAdapter.select(num - 1);
		// For num 3 the adapter selects index 2 and the row scrolls to x = 340.
		mTitleView01.smoothScrollTo((num - 1) * 170, 0);

		/** 赋值二级标题 **/
		mTitleSetNum = num;
		mList.clear();
		initSecondTitles(num);
	}

	/**
	 * @decription 二级标题初始化
	 */
	private void initSecondTitles(int i) {
		mSecondTitleList.clear();
		// Each category needs at least one second-level entry, since get(0) below reads it.
		mSecondTitleList.addAll(mTitleList.get(i - 1).getSecondary());
		mSecondTitleGrid.setNumColumns(mSecondTitleList.size());
		System.out.println("二级标题个数：" + mSecondTitleList.size());
		if (mSecondTitleList.size() > 1) {
			// Each entry gets 210 pixels, so three entries make the grid 630 pixels wide.
			mSecondTitleGrid.setLayoutParams(new LinearLayout.LayoutParams(210*mSecondTitleList.size(), LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			mSecondTitleGrid.setLayoutParams(new LinearLayout.LayoutParams(210*mSecondTitleList.size(), LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		mTitleAdapter.selectTitle(0);
		mTitleView02.smoothScrollTo(0, 0);
		checkList(mSecondTitleList.get(0));
	}

	/**
	 * @decription 检测List里的数据
	 */
	private void checkList(SecondaryDto dto) {
		List<ThirdaryDto> thirds = new ArrayList<ThirdaryDto>();
		mPage = 1;
		mList.clear();
		// Third-level entries become title-and-brief items shown at once, with no request, no
		// paging and no action bar.
		if (dto.getThirdary() != null && dto.getThirdary().size() > 0) {
			thirds.addAll(dto.getThirdary());
			for (ThirdaryDto t : thirds) {
				IndexItemDto i = new IndexItemDto();
				i.setTitle(t.getName());
				i.setBrief(t.getBrief());
				mList.add(i);
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				mSetLinear.setVisibility(View.GONE);
				// This adapter has no download manager, unlike the server-backed one below.
				mAdapter = new ClaListAdapter(mContext, mList);
				mListView.setAdapter(mAdapter);
			}
			mDataLoadView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			return;
		}

		String keyWord = "";
		// Re-enables pulling, which the third-level branch may have turned off.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		try {
			keyWord = URLEncoder.encode(dto.getName(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "keyWord_encode_e");
		}
		mBaseUrl = mTypeUrl + "?type=" + keyWord;
		// A fresh adapter over the same mList replaces any third-level adapter before the request
		// starts.
		mAdapter = new ClaListAdapter(mContext, mList, mDownloadManager);
		mListView.setAdapter(mAdapter);
		doWork(mBaseUrl);

	}

	@Override
	protected void setListeners() {
		mSearchBt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mNetErrorView.setOnClickListener(this);
		mSetLoadBt.setOnClickListener(this);
		mSetFavBt.setOnClickListener(this);
		mSetListenBt.setOnClickListener(this);
		mSetAllBt.setOnClickListener(this);
		mStartBt.setOnClickListener(this);
		mCancleBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_bt:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		case R.id.net_error_view:
			// refreshType tells which load failed: the configuration or a list page.
			if(!refreshType){
				mHttpTask.startMainSetReq(new ReqMainSet());
			}else{				
				doWork(mBaseUrl);
			}
			
			break;
		case R.id.set_load_bt:
			mSetLinear.setVisibility(View.GONE);
			mStartBt.setText("开始下载");
			// setType chooses what the start button does: 1 favourites, 2 downloads, 3 playback.
			setType = 2;
			mStartLinear.setVisibility(View.VISIBLE);
			mAdapter.setSelectList(true, setType);
			// Pulling is off while items are being selected so a reload cannot change the list
			// under the selection.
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
			if (setType == 1) {
				if (!mAdapter.isSelect()) {
					Toast.makeText(mContext, "请选择收藏内容！", Toast.LENGTH_LONG).show();
					// Leaving here skips the reset below, so selection mode stays open for the
					// user to pick items.
					break;
				}
				if (WsSQLite.saveRadiosToFAv(mAdapter.getAddToFavList())) {
					Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
				}
			} else if (setType == 2) {
				if (!mAdapter.isSelect()) {
					Toast.makeText(mContext, "请选择下载内容！", Toast.LENGTH_LONG).show();
					break;
				}
				if (WsSQLite.saveRadiosToLoading(mAdapter.getAddToLoadingList())) {
					Toast.makeText(mContext, "已添加到下载列表！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "添加到下载列表失败！", Toast.LENGTH_LONG).show();
				}
			} else {
				if (!mAdapter.isSelect()) {
					Toast.makeText(mContext, "请选择收听内容！", Toast.LENGTH_LONG).show();
					break;
				}
				List<IndexItemDto> list = mAdapter.getAddToListenList();
				Session session = Session.getInstence();
				session.setShoutingList(list);
				// The first chosen item is passed to the player as the starting item, and the
				// whole selection goes to Session.
				IndexItemDto dto = list.get(0);
				Intent it = new Intent(mContext, MusicPlayerActivity.class);
				it.setAction("0");
				it.putExtra("from", "clalist_shouting"); // 用作上一个页面的标记
				it.putExtra("ft", "clalist_shouting"); // 用作上一个页面的标记
				it.putExtra("radio_list", dto);
				startActivity(it);
			}
			mSetLinear.setVisibility(View.VISIBLE);
			mStartLinear.setVisibility(View.GONE);
			mAdapter.selectCancle();
			mAdapter.setSelectList(false, setType);
			// Load-more comes back only if the last page response said more items remain.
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

	private LinearLayout mStartLinear;

	@Override
	protected void onResume() {
		super.onResume();
			Log.e(TAG, "onResume");
			// -1 means the intent carries no category; 0 in mTitleSetNum means nothing has been
			// loaded yet, so the first category (1) is used. A category asked for is applied once.
			int num = getIntent().getIntExtra("titleSetNum", -1);
			// Removing the extra keeps a later resume from reopening the same category.
			getIntent().removeExtra("titleSetNum");
			Log.e(TAG, "mTitleSetNum:" + mTitleSetNum);
			Log.e(TAG, "num:" + num);
			if(num!=-1){
				// A request for the category already shown does not reload it.
				if(mTitleSetNum!=num){
					mTitleSetNum = num;
					initData();
				}
			}else{
				if(mTitleSetNum==0){
					mTitleSetNum = 1;
					initData();
				}
			}
		
			// The adapter is still null only when initData returned early for lack of categories,
			// so the configuration is fetched; otherwise the adapter refreshes its favourite and
			// download flags.
			if(mAdapter==null){
				mHttpTask = new HttpTask(mContext);
				mHttpTask.startMainSetReq(new ReqMainSet());
			}else{
				mAdapter.getFavAndLoadFlags();
			}
			
			
			// Music flag 2 selects the highlighted play button.
			if(Session.getInstence().getmMusicFlag()==2){
				mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
			}else{
				mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
			}

	}

	/** 加载更多等 **/
	private Handler mHandler;
	private HttpTask mHttpTask;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DownloadManager mDownloadManager;
	/**
	 * True once categories were loaded; false sends an error-view tap to the configuration
	 * request.
	 */
	private boolean refreshType = true;
	/**
	 * Set by pulls so doWork keeps the list visible; each response clears it.
	 */
	private boolean mPullRefresh = false;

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
				mPage++;
				mPullRefresh = true;
				onLoad();
			}
		}, 2000);
	}

	/**
	 * The pull header and footer are stopped as soon as the request is sent, not when it answers.
	 */
	private void onLoad() {
		doWork(mBaseUrl);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private int setType = 0;
	/**
	 * Whether load-more was enabled by the last page response; selection mode restores it on exit.
	 */
	private boolean mPullFlag = false;

	/**
	 * Handles the configuration request started from onResume or the error view.
	 */
	private class ReqMainSet extends AjaxCallBack {

		@Override
		public void onStart() {
			super.onStart();
			mTitleView01.setVisibility(View.GONE);
			mTitleView02.setVisibility(View.GONE);
			mDataLoadView.setVisibility(View.VISIBLE);
			mNetErrorView.setVisibility(View.GONE);
			mSetView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			Log.d(TAG, "开始请求主配置文件！");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			// The parsed result is only checked for null; initData then reads the configuration
			// from Session again.
			ConfigDto dto = JsonAPI.readMainSetJson(mContext);
			if (dto == null) {
				Log.e(TAG, "下载主配置文件成功！==>null");
			}
			// Builds the grids and list, or shows the error view again if the configuration still
			// has no categories.
			initData();
			Log.d(TAG, "请求主配置文件成功！" + t.toString());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Shows the error view; because refreshType was cleared by initData, a tap retries
			// this request.
			mTitleView01.setVisibility(View.GONE);
			mTitleView02.setVisibility(View.GONE);
			mDataLoadView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.VISIBLE);
			mSetView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			Log.d(TAG, "请求主配置文件失败！");
		}

	}
}
