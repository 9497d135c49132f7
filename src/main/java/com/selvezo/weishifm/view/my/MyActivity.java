/*
 * Shows three switchable lists (favourites, in-progress downloads and finished downloads) and a
 * shared edit bar for selecting and deleting entries. onCreate finds the views, builds the
 * adapters and then wires the click handlers. onResume redraws whichever list mSelect_state names
 * and attaches a content observer to the download cursor, which onPause detaches. Each tab switch
 * reloads its rows from WsSQLite into the same list objects that were handed to the adapters when
 * they were built. The normal bar (mSetLinear) and the edit bar (mStartLinear) are shown one at a
 * time, and every edit action picks its adapter from mSelect_state.
 */
package com.selvezo.weishifm.view.my;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.dto.RadioFavDto;
import com.selvezo.weishifm.module.dto.RadioLoadedDto;
import com.selvezo.weishifm.module.dto.RadioLoadingDto;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.adapter.FavListAdapter;
import com.selvezo.weishifm.view.adapter.LoadedAdapter;
import com.selvezo.weishifm.view.adapter.LoadingAdapter;
import com.selvezo.weishifm.view.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends BaseActivity {
	private String TAG = "MyActivity";
	private Context mContext;

	private ImageButton mSearchBt;
	private ImageButton mPlayingBt;
	private Button mFavBt;
	private Button mLoadedBt;
	private Button mLoadingBt;
	private LinearLayout mSetLinear;
	private ImageButton mSetBt;
	private LinearLayout mStartLinear;
	private Button mSelectAllBt;
	private Button mDeletBt;
	private Button mCancleBt;
	private ListView mFavListView;// 收藏
	private ListView mLoadingListView;// 正在下载
	private ListView mLoadedListView;// 已下载

	// the code of select
	private static final int FAV_SELECT = 1;// 收藏
	private static final int LOADED_SELECT = 2;// 已下载
	private static final int LOADING_SELECT = 3;// 正在下载
	/**
	 * Holds one of FAV_SELECT, LOADED_SELECT or LOADING_SELECT. It starts at favourites, so the
	 * first onResume shows that list, and it keeps the chosen tab across pause and resume.
	 */
	private int mSelect_state = FAV_SELECT;

	// 数据
	private List<RadioFavDto> mFavList = new ArrayList<RadioFavDto>();
	/**
	 * These three lists are only ever cleared and refilled, never reassigned, so the references
	 * given to the adapters in initLoadingData stay the ones the display methods fill.
	 */
	private List<RadioLoadingDto> mDownloadingList = new ArrayList<RadioLoadingDto>();
	private ArrayList<RadioLoadedDto> mLoadedList = new ArrayList<RadioLoadedDto>();

	// DownloadManager
	private Cursor mCursor;
	/**
	 * mCursor and this manager are set only in initLoadingData. mCursor stays null when the query
	 * returns null, and then mLoadingAdapter is never created. Every later use of either one is
	 * guarded by a null check for that case.
	 */
	private DownloadManager mDownloadManager;

	// Adapter
	private LoadingAdapter mLoadingAdapter;
	private FavListAdapter mFavAdapter;
	private LoadedAdapter mLoadedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		mContext = this;
		findViews();

		// Must run after findViews because it sets adapters on the list views found there. It also
		// runs before setListeners, so no click can reach an adapter that is still null.
		initLoadingData();

		setListeners();
	}

	private void initLoadingData() {
		// init data
		mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
		mDownloadManager.setAccessAllDownloads(true);

		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		mCursor = mDownloadManager.query(baseQuery);
		if (mCursor != null) {
			// Lets the activity lifecycle deactivate, requery and close the cursor along with
			// itself.
			startManagingCursor(mCursor);
			// This adapter is given both the live download cursor and the list that
			// displayLoadingList fills from WsSQLite.
			mLoadingAdapter = new LoadingAdapter(this, mCursor, mDownloadingList, mDownloadManager);
			mLoadingListView.setAdapter(mLoadingAdapter);
		}

		// init fav
		mFavAdapter = new FavListAdapter(this, mFavList, mDownloadManager);
		mFavListView.setAdapter(mFavAdapter);

		// init loaded
		mLoadedAdapter = new LoadedAdapter(this, mLoadedList);
		mLoadedListView.setAdapter(mLoadedAdapter);
	}

	/**
	 * Built with a no-argument Handler, so its callbacks are posted to the looper of the thread
	 * that constructs the activity.
	 */
	private class MyContentObserver extends ContentObserver {

		public MyContentObserver() {
			super(new Handler());
		}

	}

	private MyContentObserver mContentObserver = new MyContentObserver();

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current tab on every resume, so changes made on other screens show up when
		// the user returns.
		selectView(mSelect_state);

		if (mCursor != null) {
			// Registering here pairs with the unregister in onPause. requery then refreshes the
			// cursor rows that may have changed while the activity was paused.
			mCursor.registerContentObserver(mContentObserver);
			mCursor.requery();
		}

		// A music flag of exactly 2 selects the highlighted play button. Every other value falls
		// back to the normal background.
		if (Session.getInstence().getmMusicFlag() == 2) {
			mPlayingBt.setBackgroundResource(R.drawable.gaoliangbofang);
		} else {
			mPlayingBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}

		Log.d(TAG, "onResume");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCursor != null) {
			mCursor.unregisterContentObserver(mContentObserver);
		}
		Log.d(TAG, "onPause");
	}

	@Override
	protected void findViews() {
		mSearchBt = (ImageButton) findViewById(R.id.my_search_bt);
		mPlayingBt = (ImageButton) findViewById(R.id.my_playing_bt);
		mFavBt = (Button) findViewById(R.id.my_fav);
		mLoadedBt = (Button) findViewById(R.id.my_loaded);
		mLoadingBt = (Button) findViewById(R.id.my_loading);
		mSetLinear = (LinearLayout) findViewById(R.id.my_set_ll);
		mSetBt = (ImageButton) findViewById(R.id.my_set_bt);
		mStartLinear = (LinearLayout) findViewById(R.id.my_start_ll);
		mSelectAllBt = (Button) findViewById(R.id.my_set_all_bt);
		mDeletBt = (Button) findViewById(R.id.my_start_bt);
		mCancleBt = (Button) findViewById(R.id.my_cancle_bt);

		mFavListView = (ListView) findViewById(R.id.my_fav_listview);
		mLoadedListView = (ListView) findViewById(R.id.my_loaded_listview);
		mLoadingListView = (ListView) findViewById(R.id.my_loading_listview);
	}

	// 显示收藏列表
	private void displayFavList() {
		// Showing the normal bar and hiding the edit bar leaves any half-finished selection mode
		// whenever this tab is drawn.
		mSetLinear.setVisibility(View.VISIBLE);
		mStartLinear.setVisibility(View.GONE);
		mFavListView.setVisibility(View.VISIBLE);
		mLoadedListView.setVisibility(View.GONE);
		mLoadingListView.setVisibility(View.GONE);

		mDeletBt.setText("取消收藏");

		// The adapter flags are recomputed only after the list is refilled, and the selection is
		// then cleared with select mode switched off.
		mFavList.clear();
		mFavList.addAll(WsSQLite.getFavRadios());
		mFavAdapter.getLoadFalgs();
		mFavAdapter.selectCancle();
		mFavAdapter.setSelectList(false);
	}

	// 显示正在下载列表
	private void displayLoadingList() {
		mSetLinear.setVisibility(View.VISIBLE);
		mStartLinear.setVisibility(View.GONE);
		mFavListView.setVisibility(View.GONE);
		mLoadedListView.setVisibility(View.GONE);
		mLoadingListView.setVisibility(View.VISIBLE);
		mDeletBt.setText("取消下载");

		mDownloadingList.clear();
		mDownloadingList.addAll(WsSQLite.getLoading());
		// The adapter is null when the download query gave no cursor; in that case only the list
		// contents are refreshed.
		if (mLoadingAdapter != null) {
			mLoadingAdapter.getLoadingFlags();
			mLoadingAdapter.setSelectList(false);
		}
	}

	// 显示已下载
	private void displayLoadedList() {
		mSetLinear.setVisibility(View.VISIBLE);
		mStartLinear.setVisibility(View.GONE);
		mFavListView.setVisibility(View.GONE);
		mLoadedListView.setVisibility(View.VISIBLE);
		mLoadingListView.setVisibility(View.GONE);
		mDeletBt.setText("删除下载");

		mLoadedList.clear();
		mLoadedList.addAll(WsSQLite.getLoaded());
		mLoadedAdapter.getFavFlags();
		mLoadedAdapter.selectCancle();
		mLoadedAdapter.setSelectList(false);
	}

	/**
	 * All three tab buttons are re-enabled and then only the chosen one is disabled, so the
	 * current tab cannot be pressed again. An unknown value leaves every button enabled and
	 * redraws nothing.
	 */
	private void selectView(int select) {
		mFavBt.setEnabled(true);
		mLoadedBt.setEnabled(true);
		mLoadingBt.setEnabled(true);
		switch (select) {
		case FAV_SELECT:
			mFavBt.setEnabled(false);
			displayFavList();
			break;
		case LOADED_SELECT:
			mLoadedBt.setEnabled(false);
			displayLoadedList();
			break;
		case LOADING_SELECT:
			mLoadingBt.setEnabled(false);
			displayLoadingList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListeners() {
		mSearchBt.setOnClickListener(this);
		mPlayingBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mSetBt.setOnClickListener(this);
		mSelectAllBt.setOnClickListener(this);
		mDeletBt.setOnClickListener(this);
		mCancleBt.setOnClickListener(this);

		// select
		mFavBt.setOnClickListener(this);
		mLoadedBt.setOnClickListener(this);
		mLoadingBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity receives the click first, and the ids below are handled after it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_search_bt:
			// 搜索
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		case R.id.my_fav: // 收藏
			mSelect_state = FAV_SELECT;
			selectView(mSelect_state);
			break;
		case R.id.my_loaded: // 已下载
			mSelect_state = LOADED_SELECT;
			selectView(mSelect_state);
			break;
		case R.id.my_loading: // 正在下载
			mSelect_state = LOADING_SELECT;
			selectView(mSelect_state);
			break;
		case R.id.my_set_bt: // 设置
			mSetLinear.setVisibility(View.GONE);
			mStartLinear.setVisibility(View.VISIBLE);
			// The final else covers LOADING_SELECT. For example, state 3 skips both earlier tests
			// and reaches mLoadingAdapter, provided a cursor was obtained.
			if (mSelect_state == FAV_SELECT) {
				mFavAdapter.setSelectList(true);
			} else if (mSelect_state == LOADED_SELECT) {
				mLoadedAdapter.setSelectList(true);
			} else if (mLoadingAdapter != null) {
				mLoadingAdapter.setSelectList(true);
			}
			break;
		case R.id.my_set_all_bt: // 选中全部
			if (mSelect_state == FAV_SELECT) {
				mFavAdapter.selectAllList();
			} else if (mSelect_state == LOADED_SELECT) {
				mLoadedAdapter.selectAllList();
			} else if (mLoadingAdapter != null) {
				mLoadingAdapter.selectAllList();
			}
			break;
		// The adapter deletes its selected rows before select mode is turned off. The bars are
		// then swapped back whichever tab is active.
		case R.id.my_start_bt: // 删除
			if (mSelect_state == FAV_SELECT) {
				mFavAdapter.deletFavs();
				mFavAdapter.setSelectList(false);
			} else if (mSelect_state == LOADED_SELECT) {
				mLoadedAdapter.deletLoadeds();
				mLoadedAdapter.setSelectList(false);
			} else if (mLoadingAdapter != null) {
				mLoadingAdapter.deledLoadings();
				mLoadingAdapter.setSelectList(false);
			}
			mSetLinear.setVisibility(View.VISIBLE);
			mStartLinear.setVisibility(View.GONE);
			break;
		case R.id.my_cancle_bt: // 返回
			mSetLinear.setVisibility(View.VISIBLE);
			mStartLinear.setVisibility(View.GONE);
			// For the loading list only select mode is switched off; selectCancle is called just
			// for the favourites and finished-downloads adapters.
			if (mSelect_state == FAV_SELECT) {
				mFavAdapter.setSelectList(false);
				mFavAdapter.selectCancle();
			} else if (mSelect_state == LOADED_SELECT) {
				mLoadedAdapter.setSelectList(false);
				mLoadedAdapter.selectCancle();
			} else if (mLoadingAdapter != null) {
				mLoadingAdapter.setSelectList(false);
			}
			break;
		}
	}
}
