/*
 * Plays a chosen programme and shows a related list under the player; that list can be paged,
 * marked as favourites or queued for download. onCreate wires the views and listeners and starts
 * DownloadService. initMusicData then picks the source from the intent action and the from value,
 * which is loaded, fav, index, clalist_shouting or a network item; action "7" instead restores
 * saved state. The shared MusicListUtils play list feeds MusicView, while mList backs
 * RelaListAdapter, and each source fills both. Network pages arrive through ReqList into
 * getListData, and a strong shake plays a random item.
 */
package com.selvezo.weishifm.view.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.download.DownloadService;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.RadioDto;
import com.selvezo.weishifm.module.dto.RadioFavDto;
import com.selvezo.weishifm.module.dto.RadioLoadedDto;
import com.selvezo.weishifm.module.musicplayer.Music;
import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.module.musicplayer.MusicView;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.utils.UiUtils;
import com.selvezo.weishifm.view.adapter.RelaListAdapter;
import com.selvezo.weishifm.view.player.playerControl.MusicListUtils;
import com.selvezo.weishifm.view.widgets.XListView;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own accelerometer listener. It is registered in onResume and removed in
 * onPause and onStop, so shakes are handled only while it is in the foreground.
 */
@SuppressWarnings("deprecation")
public class MusicPlayerActivity extends Activity implements SensorEventListener {
	private final static String TAG = "MusicPlayerActivity";

	private ImageView mBackBt;
	private XListView mListView;

	// 摇一摇
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;
	// 音乐播放
	private MusicView mMusicView;
	/**
	 * The programme currently handed to MusicView, either from playListUtils.getPlayMusic or, on
	 * an action "7" reopen, the Music kept in Session.
	 */
	private Music mMusic = new Music();
	/**
	 * The adapter holds this same list instance, so items appended later show after
	 * notifyDataSetChanged. Its size also gates shake playback, which needs more than one item.
	 */
	private ArrayList<IndexItemDto> mList = new ArrayList<IndexItemDto>();

	// Adapter
	private RelaListAdapter mAdapter;
	/**
	 * Created in initListView and used only to delay load-more by two seconds.
	 */
	private Handler mHandler;
	// Http && Json
	private FinalHttp mFhttp;
	private Context mContext;
	/**
	 * onLoadMore increments this before requesting, so the first pull asks for page 2.
	 */
	private int mPage = 1; // MM 当前页
	/**
	 * Set in getListData as totalnum divided by ten, rounded up. It stays 0 until a page arrives,
	 * so mPage < mTotal is false before then.
	 */
	private int mTotal = 0; // MM 总共多少页

	// List Loading Data
	private LinearLayout mDataLoadView;
	private LinearLayout mNetErrorView;

	/**
	 * URL of the programme being played; it is appended to the relative list base to form
	 * mListUrl.
	 */
	private String mUrl;

	private TextView mTitleTv;
	private LinearLayout mSetLinear;
	private Button mSetFavBt;
	private Button mSetLoadBt;

	private LinearLayout mStartLinear;
	private Button mStartAllBt;
	private Button mStartBt;
	private Button mStartCanclebt;

	/**
	 * Ids of stored favourites and download entries. They are reloaded just before each save, so
	 * allStored compares against what is stored at that moment.
	 */
	private List<String> mFavList = new ArrayList<String>();
	private List<RadioFavDto> mFavs = new ArrayList<RadioFavDto>();
	private List<String> mLoadingList = new ArrayList<String>();

	private String id;
	private String mListUrl;
	private String lanmu;

	private IndexItemDto indto;

	/**
	 * Read from the intent extra, or from Session when the extra is absent. After a fresh open it
	 * is written back to Session, so a reopen finds it again.
	 */
	private String from = "";

	private DownloadManager mDownloadManager;
	private ArrayList<RadioLoadedDto> mLoad = new ArrayList<RadioLoadedDto>();
	/**
	 * One play list shared by every instance of this activity. Each branch below resets or extends
	 * it, and the position passed to getPlayMusic indexes into it.
	 */
	private final static MusicListUtils playListUtils = MusicListUtils
			.getInstance();
	/**
	 * 0 until a mode button is pressed, 1 while choosing favourites and 2 while choosing
	 * downloads; play_start_bt branches on it.
	 */
	private int setType = 0; // 设置状态

	/**
	 * Shown only for the index source. While it shows, initMusicData neither starts playback nor
	 * requests the list.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * 初始化系统函数 OnCreate()
	 */

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before any content is set, so it precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		UiUtils.createActivity(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_play);

		// Start-up snapshots of stored ids, refreshed again before saving.
		mFavList.addAll(WsSQLite.getFavRadiosFlag());
		mLoadingList.addAll(WsSQLite.getLoadingFlags());
		mContext = this;

		// findViews must run first, because initMusicData uses mMusicView and loadingDialog.
		// initDownload must precede initMusicData because initListView passes mDownloadManager to
		// the adapter.
		findViews();
		setListeners();
		initDownload();
		initMusicData();
	}

	/**
	 * 开启下载服務
	 */
	private void initDownload() {
		// This manager is handed to RelaListAdapter in initListView.
		mDownloadManager = new DownloadManager(getContentResolver(),
				getPackageName());
		// 開啟下載服務
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		// If the service is already running, startService only delivers another start command to
		// it.
		startService(intent);

		Log.e(TAG, "startLoadService");
	}

	private void initMusicData() {
		// Only the managers are fetched here; the listener is registered in onResume, which runs
		// after onCreate.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		Intent intent = getIntent();
		String action = intent.getAction();
		Log.e(TAG, "action值：" + action);
		// The base for related-list URLs, stored under the key "relative".
		String listUrl = SharePersistent.getInstance().get(mContext,
				"relative");
		from = intent.getStringExtra("from");
		Session session = Session.getInstence();
		session.setmPlayType(0);

		int position = 0;
		if (from == null) {
			from = session.getFrom();
		}
		// Action "0" builds a new play list from the intent extras. Action "7" rebuilds the screen
		// from values saved under the play_ keys and the Music in Session.
		if (action.equals("0")) {
			Log.i(TAG, "MM:from==>" + from);
			// Every downloaded record goes into mList and, as the same records, into the play
			// list, so the position from the intent indexes both. The played item's local file URL
			// becomes mUrl.
			if (from.equals("loaded")) {
				RadioLoadedDto Loaddto = (RadioLoadedDto) intent
						.getSerializableExtra("radio_list");// 获取播放的数据
				position = intent.getIntExtra("position", 0);

				mLoad.clear();
				mLoad.addAll(WsSQLite.getLoaded());
				playListUtils.initLocalPlays(mLoad);

				for (RadioLoadedDto dto : mLoad) {
					IndexItemDto item = new IndexItemDto();
					item.setBgImg(dto.getBgimg());
					item.setUrl(dto.getUrl());
					item.setLanmu(dto.getLanmu());
					item.setTitle(dto.getTitle());
					item.setId(dto.getId());
					item.setLength(dto.getLength());
					item.setMedialist(dto.getMedialist());
					item.setPublishdate(dto.getPublishdate());
					mList.add(item);
				}
				lanmu = Loaddto.getLanmu();
				mUrl = Loaddto.getLocalUrl();
				id = Loaddto.getId();
				bgImg = Loaddto.getBgimg();
				mMusicView.setBackground(bgImg);
			} else if (from.equals("fav")) {
				// Same as the loaded branch but from stored favourites, and mUrl keeps the item's
				// network URL.
				RadioFavDto mDto = (RadioFavDto) intent
						.getSerializableExtra("radio_list");// 获取播放的数据
				position = intent.getIntExtra("position", 0);

				mFavs.clear();
				mFavs.addAll(WsSQLite.getFavRadios());
				playListUtils.initFavPlays(mFavs);

				for (RadioFavDto dto : mFavs) {
					IndexItemDto item = new IndexItemDto();
					item.setBgImg(dto.getBgimg());
					item.setUrl(dto.getUrl());
					item.setLanmu(dto.getLanmu());
					item.setTitle(dto.getTitle());
					item.setId(dto.getId());
					item.setLength(dto.getLength());
					item.setMedialist(dto.getMedialist());
					item.setPublishdate(dto.getPublishdate());
					mList.add(item);
				}
				mUrl = mDto.getUrl();
				id = mDto.getId();
				bgImg = mDto.getBgimg();
				mMusicView.setBackground(bgImg);
				lanmu = mDto.getLanmu();
			} else if (from.equals("index")) {// 频道点开
				// Showing the dialog is what defers playback and the list load below.
				// ReqIndexRadio dismisses it and does both once the programme data arrives.
				loadingDialog.show();
				indto = (IndexItemDto) intent
						.getSerializableExtra("radio_list");// 获取播放的数据
				mUrl = indto.getUrl();
				// The host part of the item URL is rewritten to a fixed address before the
				// request.
				String base_url = mUrl.replace("www.radio.example",
						"203.0.113.10");
				mFhttp = new FinalHttp();
				mFhttp.get(base_url, new ReqIndexRadio());

			} else if (from.equals("clalist_shouting")) {

				// The list comes ready from Session, so the play list is cleared and refilled from
				// mList. doWorkForList later finds mList non-empty and only reveals it.
				indto = (IndexItemDto) intent.getSerializableExtra("radio_list");// 获取播放的数据
				lanmu = indto.getLanmu();
				id = indto.getId();
				mUrl = indto.getUrl();
				mList.addAll(session.getShoutingList());
				playListUtils.clearPlayList();
				playListUtils.initNetworkPlayUrl(mList);
			} else {
				// A single network item seeds the play list; further items arrive as ReqList
				// pages.
				indto = (IndexItemDto) intent
						.getSerializableExtra("radio_list");// 获取播放的数据
				playListUtils.initNetworkTile(indto);
				lanmu = indto.getLanmu();
				id = indto.getId();
				mUrl = indto.getUrl();
			}
			// With a base of B and an mUrl of U this gives B?url=U, and doWorkForList then appends
			// &page=1.
			mListUrl = listUrl + "?url=" + mUrl;
			// Saved so that an action "7" reopen can restore the same title, id, URLs and
			// background.
			SharePersistent.getInstance().put(mContext,
					"play_lanmu", lanmu);
			SharePersistent.getInstance().put(mContext,
					"play_listUrl", mListUrl);
			SharePersistent.getInstance().put(mContext,"play_id",id);
			SharePersistent.getInstance().put(mContext,"play_mUrl",mUrl);
			SharePersistent.getInstance().put(mContext,"musicView_bigImg",bgImg);
			Log.e(TAG, "position:" + position);

			// 频道数据需等待网络请求返回后再播放
			if(!loadingDialog.isShowing()){
			    // position stays 0 unless the loaded or fav branch read it from the intent.
			    mMusic = playListUtils.getPlayMusic(position);
	            mMusicView.openMusic(mMusic, MusicService.CMD_OPEN);
			}
			session.setFrom(from);

		} else if (action.equals("7")) {
			from = session.getFrom();
			Log.e(TAG, "点击右上角是否能取到from值：" + from);
			lanmu = SharePersistent.getInstance().get(mContext,
					"play_lanmu");
			id = SharePersistent.getInstance().get(mContext,
					"play_id");
			mMusicView.topFlag(id);
			bgImg = SharePersistent.getInstance().get(mContext,
					"musicView_bigImg");
			mMusicView.setBackground(bgImg);
			// The Music kept in Session goes to defaultPlay instead of openMusic with CMD_OPEN.
			mMusic = Session.getInstence(mContext).getMusic();
			mMusicView.defaultPlay(mMusic);
			mListUrl = SharePersistent.getInstance().get(mContext,
					"play_listUrl");
			mUrl = SharePersistent.getInstance().get(mContext,
					"play_mUrl");
		}
		mTitleTv.setText(lanmu);
		Log.i(TAG, "MM:from==>loaded" + mListUrl);
		// The adapter is built only after mList is filled, because it takes the list instance.
		initListView();
		if(!loadingDialog.isShowing()){
		doWorkForList(mListUrl);
		}
	}

	private void initListView() {
		// The from value passed here tells the adapter which source the rows came from.
		mAdapter = new RelaListAdapter(mContext, mList, mMusicView,
				mDownloadManager, from);
		// Pull to load starts enabled and refresh stays off. Both are switched as paging ends or
		// as selection mode begins.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new xListListener());
		mHandler = new Handler();
	}

	/**
	 * 初始化成员变量
	 */
	private void findViews() {
		mTitleTv = (TextView) findViewById(R.id.radio_title_name_tv);
		mBackBt = (ImageView) findViewById(R.id.back_bt);
		mMusicView = (MusicView) findViewById(R.id.chatDe_music);
		mDataLoadView = (LinearLayout) findViewById(R.id.data_loading_view);
		mNetErrorView = (LinearLayout) findViewById(R.id.net_error_view);

		mSetLinear = (LinearLayout) findViewById(R.id.play_set_load_or_fav);
		mStartLinear = (LinearLayout) findViewById(R.id.play_start_load_or_fav);

		mSetFavBt = (Button) findViewById(R.id.play_set_fav_bt);
		mSetLoadBt = (Button) findViewById(R.id.play_set_load_bt);

		mStartAllBt = (Button) findViewById(R.id.play_start_all_bt);
		mStartBt = (Button) findViewById(R.id.play_start_bt);
		mStartCanclebt = (Button) findViewById(R.id.play_start_cancle_bt);

		mListView = (XListView) findViewById(R.id.play_listview);
		// The loading view is shown at first, and the list and error views stay hidden until data
		// is in place.
		mDataLoadView.setVisibility(View.VISIBLE);
		mNetErrorView.setVisibility(View.GONE);
		mSetLinear.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.laoding));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key cancels the dialog, and cancelling finishes the activity; a touch outside
		// it does nothing.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				MusicPlayerActivity.this.finish();
			}
		});
	}

	/**
	 * 设置监听器
	 */
	protected void setListeners() {
		// One listener serves every button and dispatches on the view id.
		ViewListener listener = new ViewListener();
		mBackBt.setOnClickListener(listener);
		mSetFavBt.setOnClickListener(listener);
		mSetLoadBt.setOnClickListener(listener);
		mStartAllBt.setOnClickListener(listener);
		mStartBt.setOnClickListener(listener);
		mStartCanclebt.setOnClickListener(listener);
		mNetErrorView.setOnClickListener(listener);
	}

	/**
	 * 获取播放列表数据的数据 doWorkForList()
	 */
	private void doWorkForList(String base_url) {
		Log.e(TAG, "doWorkForList数据列表" + from);
		// The three local sources never touch the network. If initMusicData already filled mList,
		// they only reveal it. Otherwise they rebuild mList and the play list from Session or
		// storage. Paging is switched off because the whole list is already in memory.
		if (from.equals("clalist_shouting")) {
			if (mList.size() > 0) {
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);

				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
			} else {
				Session session = Session.getInstence();
				mList.addAll(session.getShoutingList());
				playListUtils.clearPlayList();
				playListUtils.initNetworkPlayUrl(mList);
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);

				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
			}
		} else if (from.equals("fav")) {// 数据收藏
			if (mList.size() > 0) {

				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);

				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				Log.e(TAG, "mList收藏数据列表：" + mList);
			} else {
				// Rebuilt from the stored favourites, then the play list is cleared and refilled
				// from mList.
				mFavs.clear();
				mFavs.addAll(WsSQLite.getFavRadios());
				for (RadioFavDto dto : mFavs) {
					IndexItemDto item = new IndexItemDto();
					item.setBgImg(dto.getBgimg());
					item.setUrl(dto.getUrl());
					item.setLanmu(dto.getLanmu());
					item.setTitle(dto.getTitle());
					item.setId(dto.getId());
					item.setLength(dto.getLength());
					item.setMedialist(dto.getMedialist());
					item.setPublishdate(dto.getPublishdate());
					mList.add(item);
				}
				playListUtils.clearPlayList();
				playListUtils.initNetworkPlayUrl(mList);

				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);

				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				Log.e(TAG, "mList收藏右：" + mList);
			}
		} else if (from.equals("loaded")) {// 数据下载
			if (mList.size() > 0) {

				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				Log.e(TAG, "mList下载数据列表：" + mList);
			} else {
				mLoad.clear();
				mLoad.addAll(WsSQLite.getLoaded());

				for (RadioLoadedDto dto : mLoad) {
					IndexItemDto item = new IndexItemDto();
					item.setBgImg(dto.getBgimg());
					item.setUrl(dto.getUrl());
					item.setLanmu(dto.getLanmu());
					item.setTitle(dto.getTitle());
					item.setId(dto.getId());
					item.setLength(dto.getLength());
					item.setMedialist(dto.getMedialist());
					item.setPublishdate(dto.getPublishdate());
					mList.add(item);
				}
				// The play list takes the same downloaded records, in the same order as mList.
				playListUtils.initLocalPlays(mLoad);

				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);

				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				Log.e(TAG, "mList下载右：" + mList);
			}
		} else {
			// On the second page this becomes B?url=U&page=2. Nothing is requested when the base
			// is null or empty.
			String url = base_url + "&page=" + mPage;
			if (base_url != null && base_url.length() > 0) {
				mFhttp = new FinalHttp();
				mFhttp.get(url, new ReqList());
				Log.e(TAG, "@list开始下载音频文件！" + url);
			}
		}

	}

	/**
	 * list请求
	 */
	private class ReqList extends AjaxCallBack {
		/**
		 * Only the first page swaps the screen to the loading view; later pages keep the list
		 * visible.
		 */
		@Override
		public void onStart() {
			super.onStart();
			if (mPage == 1) { // 首页
				mDataLoadView.setVisibility(View.VISIBLE);
				mNetErrorView.setVisibility(View.GONE);
				mSetLinear.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
			Log.e(TAG, "list开始请求列表！");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);

			Log.e(TAG, "list请求列表成功！" + t.toString());
			// The raw body is passed on as a string for parsing.
			getListData(t.toString());
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A first-page failure shows the error view, and tapping it calls doWorkForList again
			// with the current mPage. Later pages only show a toast.
			if (mPage == 1) { // 首页
				mDataLoadView.setVisibility(View.GONE);
				mNetErrorView.setVisibility(View.VISIBLE);
				mSetLinear.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			} else {
				Toast.makeText(mContext, "网络数据连接出错!", Toast.LENGTH_LONG).show();
			}
			Log.e(TAG, "list请求列表失败！");

		}
	}

	/**
	 * 请求频道的音频数据，成功后开始播放并加载列表
	 */
	private class ReqIndexRadio extends AjaxCallBack {
		@Override
		public void onStart() {
			super.onStart();
			Log.e(TAG, "@Index--开始下载音频文件！");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);

			Log.e(TAG, "@Index--下载音频文件成功！" + t.toString());

			// A missing result or an empty id closes the player after dismissing the dialog.
			RadioDto dto = JsonAPI.readRadio(t.toString());
			if (dto == null || dto.getId().length() == 0) {
				loadingDialog.dismiss();
				finish();
			} else {
				// The play list is seeded from the returned programme, and its title and id are
				// saved for a later reopen.
				playListUtils.initIndexTile(dto);
				lanmu = dto.getLanmu();
				mTitleTv.setText(lanmu);
				SharePersistent.getInstance().put(mContext,
						"play_lanmu", lanmu);
				id = dto.getId();

				SharePersistent.getInstance().put(mContext,
						"play_id", id);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Playback starts at the first entry of the newly seeded play list.
				mMusic = playListUtils.getPlayMusic(0);

				mMusicView.openMusic(mMusic, MusicService.CMD_OPEN);
				// mListUrl was already built in initMusicData from the item URL, so the list
				// request can go out now.
				doWorkForList(mListUrl);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Only logs. The dialog stays up until the user cancels it, which finishes the
			// activity.
			Log.e(TAG, "@Index--下载音频文件失败！");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Background image of the chosen item, saved under musicView_bigImg for a reopen.
	 */
	private String bgImg;

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// 获取三个方向值
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Accelerometer readings are in m/s² and include gravity of about 9.8, so a phone at
			// rest stays under 15 on every axis. A reading of, say, -16 on x passes.
			if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math
					.abs(values[2]) > 15)) {
				// Vibration happens on every qualifying event, even when the list holds a single
				// item.
				vibrator.vibrate(100);
				if (mList.size() > 1) {
					mMusicView.randomMusic(playListUtils.getAShakePlayMusic(), MusicService.CMD_RANDOM);
				}

			}
		}
	}

	private class xListListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// The delayed task runs on the main thread, so it may touch the list view directly.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "page:" + mPage);
					// The increment comes before onLoad so that doWorkForList requests the next
					// page. With mTotal 3, pulls take mPage to 2 and then 3, and at 3 pulling is
					// switched off.
					mPage = mPage + 1;
					onLoad();
					Log.d(TAG, "page:" + mPage + "-" + mTotal);
					if (mPage >= mTotal) {
						mListView.setPullLoadEnable(false);
					}
				}
			}, 2000);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// SENSOR_DELAY_NORMAL is the slowest standard rate, which is enough for shake detection.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		MobclickAgent.onResume(this);
		Log.d("MM", "onResume");
	}

	@Override
	protected void onStop() {

		sensorManager.unregisterListener(this);
		super.onStop();
		Log.d("MM", "onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with UiUtils.createActivity in onCreate.
		UiUtils.destroyActivity(this);
		Log.d("MM", "onDestroy");
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(this);
		super.onPause();
		// MobclickAgent.onPause pairs with the onResume call for each foreground period.
		MobclickAgent.onPause(this);
		Log.d("MM", "onPause");
	}

	@SuppressWarnings("deprecation")
	private void onLoad() {
		// The request runs asynchronously through ReqList, so the pull indicators stop before the
		// page arrives.
		doWorkForList(mListUrl);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void getListData(String jsonStr) {
		System.out.println("jsonStr==@jsonStr" + jsonStr);
		// Only the first module of the parsed result is read, for both its totalnum and its
		// datalist.
		IndexDto dto = JsonAPI.readClassListJson(jsonStr);

		int totalnum = dto.getModulelist().get(0).getTotalnum();
		List<IndexItemDto> listTemp = dto.getModulelist().get(0).getDatalist();
		// New items are appended, so the list grows page by page.
		mList.addAll(listTemp);
		if (mList != null && mList.size() >= 1) {
			// With totalnum 25, ten items keep pulling on; after the third page, 30 items ≥ 25
			// switch it off.
			if(mList.size()>0 && mList.size()>=totalnum){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
			// A reopen (action "7") loads the pages again that the play list already holds behind
			// the opened item, so only pages beyond them are added.
			if (playListUtils.getListSize() <= mList.size()) {
				playListUtils.initNetworkPlayUrl((ArrayList<IndexItemDto>)listTemp);
			}
			// For example, totalnum 25 gives ceil(2.5) = 3 pages.
			mTotal = (int) Math.ceil(totalnum / 10.0);
			System.out.println("mTotal----------------------------@" + mTotal);
			mDataLoadView.setVisibility(View.GONE);
			mNetErrorView.setVisibility(View.GONE);
			mSetLinear.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			Log.e(TAG, "MM" + mTotal);
			// 刷新列表适配器
			mAdapter.notifyDataSetChanged();
		} else {
			// With nothing loaded, only the loading view is hidden and the list stays hidden.
			mDataLoadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 视图监听器
	 */
	private class ViewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.net_error_view: // 网络连接失败重新加载
				doWorkForList(mListUrl);
				break;
			case R.id.back_bt:
				finish();
				break;
			// Paging is switched off so the list cannot grow while items are being selected.
			case R.id.play_set_load_bt:
				mStartBt.setText("开始下载");
				mSetLinear.setVisibility(View.GONE);
				mStartLinear.setVisibility(View.VISIBLE);
				setType = 2;
				mAdapter.setSelectList(true, setType);
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				break;
			case R.id.play_set_fav_bt:
				mStartBt.setText("开始收藏");
				mSetLinear.setVisibility(View.GONE);
				mStartLinear.setVisibility(View.VISIBLE);
				setType = 1;
				mAdapter.setSelectList(true, setType);
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				break;
			// This selects every row in the adapter for the current mode.
			case R.id.play_start_all_bt:
				mAdapter.selectAllList();
				break;
			case R.id.play_start_bt:
				// The selected programmes are checked against what is stored now.
				mFavList.clear();
				mFavList.addAll(WsSQLite.getFavRadiosFlag());
				mLoadingList.clear();
				mLoadingList.addAll(WsSQLite.getLoadingFlags());
				if (setType == 1) {
					if (mAdapter.isSelect()) {
						// When every selected id is already a favourite, nothing is saved. With 3
						// and 5 selected and only 3 stored, the save goes ahead.
						if (allStored(mFavList, mAdapter.getAddToFavList())) {
							Toast.makeText(mContext, "你已经收藏过了！", Toast.LENGTH_LONG)
									.show();
						} else if (WsSQLite.saveRadiosToFAv(mAdapter
								.getAddToFavList())) {
							Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG)
									.show();
						} else {
							Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(mContext, "请选择收藏内容！", Toast.LENGTH_LONG)
								.show();
						// Breaking here keeps selection mode open so the user can pick items.
						break;
					}
				} else if (setType == 2) {
					if (mAdapter.isSelect()) {
						// The save runs first. The message is then chosen against the snapshot
						// taken before the save, so "already downloaded" means every item was
						// stored beforehand.
						if (WsSQLite.saveRadiosToLoading(mAdapter
								.getAddToLoadingList())) {
							if (allStored(mLoadingList, mAdapter.getAddToLoadingList())) {
								Toast.makeText(mContext, "你已经下载过了！",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, "已添加到下载列表！",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(mContext, "添加到下载列表失败！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, "请选择下载内容！", Toast.LENGTH_LONG)
								.show();
						break;
					}
				}
				// After a save attempt, selection mode ends and paging goes on while pages remain.
				mSetLinear.setVisibility(View.VISIBLE);
				mStartLinear.setVisibility(View.GONE);
				mAdapter.selectCancle();
				mAdapter.setSelectList(false, setType);
				mListView.setPullRefreshEnable(false);
				// With mPage 2 and mTotal 3, pulling resumes; with mPage 3 it stays off.
				mListView.setPullLoadEnable(mPage < mTotal);
				break;
			case R.id.play_start_cancle_bt:
				mSetLinear.setVisibility(View.VISIBLE);
				mStartLinear.setVisibility(View.GONE);
				mAdapter.selectCancle();
				mAdapter.setSelectList(false, setType);
				mListView.setPullLoadEnable(mPage < mTotal);
				break;
			default:
				break;
			}
		}
	}

	/** Whether every programme of list is among the stored ids. */
	private static boolean allStored(List<String> ids, List<IndexItemDto> list) {
		for (IndexItemDto item : list) {
			if (!ids.contains(item.getId())) {
				return false;
			}
		}
		return true;
	}
}
