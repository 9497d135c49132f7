/*
 * Searches the server for the user's text and shows the matching items in a paged list that loads
 * more items on pull. A search click resets the list and the page, and doWork builds a GET URL
 * from the search address kept in Session, the encoded text and the page number. Each response
 * goes to a ReqSearch callback, and only the one held in mReq may change the list. The list grows
 * page by page in mList, the same list the adapter shows. Paging stops once the list holds every
 * item the server counts, or when the page number reaches the computed page count.
 */
package com.selvezo.weishifm.view.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.cache.WsCacheManager;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.download.DownloadService;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.musicplayer.PlayToMusicLinstener;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.adapter.ClaListAdapter;
import com.selvezo.weishifm.view.widgets.XListView;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 *  搜索界面
 *
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener{
	private static String TAG="SearchActivity";
	private Context mContext;
	private ImageButton mBackBt;
	private ImageButton mPlayBt;
	private EditText mSearchEt;
	private ImageButton mSearchBt;
	private XListView mListView ;
	private ClaListAdapter mAdapter;
	private LinearLayout mLoadingView;
	/**
	 * Base search address read from Session; doWork appends the query string to it.
	 */
	private String mUrl="";
	private FinalHttp mFinalHttp;
	/**
	 * The adapter shows this same list, so results appear by appending here and calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<IndexItemDto> mList=new ArrayList<IndexItemDto>();
	private DownloadManager mDownloadManager;
	/**
	 * One-based page that doWork requests next; each accepted search sets it back to 1.
	 */
	private int mPage=1;
	/**
	 * Last accepted query text, reused by load-more so that later pages match the same search.
	 */
	private String mContent;
	private Handler mHandler;
	/**
	 * Page count from the last successful response, 0 before any; onLoadMore compares mPage with
	 * it.
	 */
	private int mTotal=0;
	/**
	 * The newest callback; any ReqSearch instance that is not this one ignores its result.
	 */
	private ReqSearch mReq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		mContext=this;
		mUrl = Session.getInstence(this).getSearch();
		// Must run before findViews, because initListView hands mDownloadManager to the adapter.
		initDownload();
		findViews();
		setListeners();
	}
	private void doWork(String content){
		mFinalHttp = new FinalHttp();
		String str="";
		try {
			// Encoding keeps spaces and non-ASCII text valid in the query; for example, a space
			// becomes a plus sign.
			str = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(mUrl);
		buffer.append("?userInput="+str);
		buffer.append("&clickNum="+true);
		buffer.append("&page="+mPage);
		Log.d(TAG, "搜索url:"+buffer.toString());
		// Only the latest request's answer is shown; an earlier one still on its way is dropped.
		mFinalHttp.get(buffer.toString(), mReq = new ReqSearch());
	}
	private void initDownload(){
		mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
	
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, DownloadService.class);
		startService(intent);
		Log.e(TAG, "startLoadService");
	}
	@Override
	protected void findViews() {
		mBackBt=(ImageButton) findViewById(R.id.search_back_bt);
		mPlayBt=(ImageButton)  findViewById(R.id.search_playing_bt);
		mSearchEt=(EditText) findViewById(R.id.search_text_edit);
		mSearchBt=(ImageButton) findViewById(R.id.search_button);
		mLoadingView=(LinearLayout) findViewById(R.id.data_loading_view);
		// The loading view and the list stay hidden until a request starts or answers.
		mLoadingView.setVisibility(View.GONE);
		mListView=(XListView) findViewById(R.id.search_listview);
		initListView();
	}
	private void initListView() {
		mAdapter = new ClaListAdapter(mContext, mList,mDownloadManager);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);//下拉刷新
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setVisibility(View.GONE);
		mHandler = new Handler();
	}
	@Override
	protected void setListeners() {
		mBackBt.setOnClickListener(this);
		mPlayBt.setOnClickListener(new PlayToMusicLinstener(mContext));
		mSearchBt.setOnClickListener(this);
	}
	public void onClick(View v) {
		super.onClick(v);
		// The text is read and trimmed before the switch, so input of only whitespace counts as
		// empty.
		String content=mSearchEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.search_back_bt:
			finish();
			
			break;
		case R.id.search_button:
			// The list and page are reset only for accepted input; empty input keeps the earlier
			// results.
			if(content==null||content.equals("")||content.length()<=0)
			{
				Toast.makeText(this, "输入不能为空！", Toast.LENGTH_LONG).show();
			}
			else
			{
				mList.clear();
				mPage=1;
				// A load-more still waiting to be sent belongs to the earlier query.
				mHandler.removeCallbacksAndMessages(null);
				doWork(content);
				mContent = content;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
	  super.onResume();
	  if(Session.getInstence().getmMusicFlag()==2 ){//正在欣赏
			mPlayBt.setBackgroundResource(R.drawable.gaoliangbofang);
		}
		else{
			mPlayBt.setBackgroundResource(R.drawable.play_to_radio_bt_bg);
		}
	}
	/**
	 * Left empty because pull-to-refresh is disabled in initListView; only load-more is used.
	 */
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		 // Waits 2000 ms, then advances the page and fetches it. For example, with mTotal 3, a
		 // load-more from page 2 fetches page 3 and turns off further pulls.
		 mHandler.postDelayed(new Runnable() {
		 @Override
		 public void run() {
			 	mPage++;
			 	onLoad();
			 	if(mPage==mTotal)
			 		mListView.setPullLoadEnable(false);
			}
		}, 2000);
		
	}
	/**
	 * Stops the list's refresh and load-more indicators as soon as the request is sent, not when
	 * its answer arrives.
	 */
	private void onLoad() {
		doWork(mContent);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	private class ReqSearch extends AjaxCallBack{
		@Override
		public void onStart() {
			super.onStart();
			// Not gated on mReq, so every request shows the spinner and hides the list while it
			// waits.
			mLoadingView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			Log.d(TAG, "==onStart");
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			if (this != mReq) {
				return;
			}
			// Only the first module of the parsed response is read, both for the total and for the
			// items.
			IndexDto indexDto=JsonAPI.readClassListJson(t.toString());
			int mTotalNum=0;
			mTotalNum=indexDto.getModulelist().get(0).getTotalnum();
			mList.addAll(indexDto.getModulelist().get(0).getDatalist());
			// The check comes after appending, so a later page with no items still counts as
			// having results and shows no toast.
			if(mList!=null&&mList.size()>=1){
				// Once the list holds as many items as the server's total, pulling for more is
				// turned off.
				if(mList.size()>0&&mList.size()==mTotalNum){
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
				// The raw JSON is cached per page; for example, page 2 goes to 2Searchlist.json in
				// the JSON list cache directory.
				String filename=WsCacheManager.getCacheDir(WsCacheManager.CACHE_TYPE_JSON_LIST)+"/"+mPage+"Searchlist.json";
				JsonAPI.writeStrToJson(t.toString(), filename);
				// Rounds up; for example, a total of 23 gives 23/10.0 = 2.3 and so 3.
				mTotal = (int)Math.ceil(mTotalNum/10.0);
				mLoadingView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				Log.e(TAG, "MM"+mTotal);
				mAdapter.notifyDataSetChanged();
				Log.d(TAG, "请求数据列表==onSuccess:"+t.toString());
			}
			else
			{
				Toast.makeText(mContext, "抱歉，没有查询到你要的数据！", Toast.LENGTH_SHORT).show();
				mLoadingView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (this != mReq) {
				return;
			}
			mLoadingView.setVisibility(View.GONE);
			// On failure the list is hidden, even if earlier pages were loaded.
			mListView.setVisibility(View.GONE);
			Toast.makeText(mContext, "网络出错啦！", Toast.LENGTH_LONG).show();
			Log.d(TAG, "==onFailure");
		}
		
		
	}
}
