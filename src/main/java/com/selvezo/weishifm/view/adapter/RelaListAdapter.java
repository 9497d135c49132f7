/*
 * Binds a list of IndexItemDto rows to play_item_layout views and handles each row's clicks:
 * opening the item in the music player, expanding one row's action panel, toggling a favourite,
 * sharing, and queuing a download. Favourite and download marks come from WsSQLite id lists that
 * are held in memory and updated as actions succeed. A selection mode, switched on by
 * setSelectList with type 1, 2 or 3, shows tick boxes. Ticks are kept as position strings in
 * mSelected, and the ticked items collect in one pending list per type, which the caller reads
 * through the getAddTo methods. Downloads pass through startDownload into mDownloadManager.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.musicplayer.Music;
import com.selvezo.weishifm.module.musicplayer.MusicService;
import com.selvezo.weishifm.module.musicplayer.MusicView;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Device;
import com.selvezo.weishifm.utils.Verify;
import com.selvezo.weishifm.view.player.playerControl.MusicListUtils;
import com.selvezo.weishifm.view.set.SetUserActivity;
import com.selvezo.weishifm.view.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class RelaListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<IndexItemDto> mList;
	/**
	 * Shared playlist; a row click looks up the Music to play by index here, not in mList.
	 */
	private static final MusicListUtils playListUtils = MusicListUtils.getInstance();
    private Music mMusic = new Music();
    /**
     * Ids of favourited items, which decide the favourite icon in getView; type 1 ticks add to it
     * before anything is saved.
     */
    private List<String> mFavList = new ArrayList<String>();
    /**
     * Ids already queued for download, checked before each enqueue so that ids already present are
     * skipped.
     */
    private List<String> mLoadingList = new ArrayList<String>();
    /**
     * Never loaded from the database, so it holds only the ids ticked in type 3 since this adapter
     * was built.
     */
    private List<String> mListeningList = new ArrayList<String>();
    /**
     * Position of the single row whose action panel is open; -1 means none is open.
     */
    private int mOperatNum = -1;
	private MusicView mMusicView;
	private DownloadManager mDownloadManager;
	/**
	 * Set only by the second constructor; the values "loaded", "fav" and "clalist_shouting" shift
	 * playlist lookups back by one.
	 */
	private String from = "";
	private boolean mSetFlag = false;
	/**
	 * Selection type: 1 collects into mAddToFavList, 2 into mAddToLoadingList, 3 into
	 * mAddToListenList; other values collect nothing.
	 */
	private int mSetType = 0;
	/**
	 * Ticked row positions stored as strings, e.g. row 4 as "4", so that remove(position+"")
	 * removes by value rather than by index.
	 */
	private List<String> mSelected = new ArrayList<String>();
	private List<IndexItemDto> mAddToFavList = new ArrayList<IndexItemDto>();
	private List<IndexItemDto> mAddToLoadingList = new ArrayList<IndexItemDto>();
	private List<IndexItemDto> mAddToListenList = new ArrayList<IndexItemDto>();

	/**
	 * Builds its own DownloadManager and leaves from empty, so row clicks play the unshifted
	 * position. Both constructors snapshot the favourite and download flags from WsSQLite.
	 */
	public RelaListAdapter(Context context, ArrayList<IndexItemDto> list, MusicView musicview) {
		this.mContext = context;
		this.mList = list;
		this.mMusicView = musicview;
		this.mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
        this.mFavList.addAll(WsSQLite.getFavRadiosFlag());
        this.mLoadingList.addAll(WsSQLite.getLoadingFlags());
	}
	
	public RelaListAdapter(Context context, ArrayList<IndexItemDto> list,MusicView musicview,
			DownloadManager downloadManager,String from) {
		this.mContext = context;
		this.from = from;
		this.mList = list;
		this.mMusicView = musicview;
		this.mDownloadManager = downloadManager;
		this.mFavList.addAll(WsSQLite.getFavRadiosFlag());
        this.mLoadingList.addAll(WsSQLite.getLoadingFlags());
	}
	
	/**
	 * Replaces the in-memory flags with the database contents, discarding favourite marks that
	 * type 1 ticks added without saving.
	 */
	public void getFavAndLoadFlags(){
		mFavList.clear();
		mLoadingList.clear();
		this.mFavList.addAll(WsSQLite.getFavRadiosFlag());
        this.mLoadingList.addAll(WsSQLite.getLoadingFlags());
	}
	
	/**
	 * The pending picks of every mode are dropped, and the flags marked while ticking are reread
	 * from the database.
	 */
	public void setSelectList(boolean falg,int type){
		this.mSetFlag = falg;
		this.mSetType = type;
		this.mAddToLoadingList.clear();
		this.mAddToFavList.clear();
		this.mAddToListenList.clear();
		getFavAndLoadFlags();
		// mSelected is left as it is here, so earlier ticks stay shown unless selectCancle ran
		// first.
		notifyDataSetChanged();
	}
	
	/**
	 * Ticks every row not ticked yet and queues its item for the current mode; a row ticked
	 * already keeps its one position and pick.
	 */
	public void selectAllList(){
		// Newly ticked items are gathered first so that rows already ticked are not queued twice;
		// with rows 0 to 2 and row 1 ticked, only rows 0 and 2 are added.
		List<IndexItemDto> ticked=new ArrayList<IndexItemDto>();
		for (int i = 0; i < mList.size(); i++) {
			if (!mSelected.contains(i+"")) {
				mSelected.add(i+"");
				ticked.add(mList.get(i));
			}
		}
		if (mSetType==1) {
			for (IndexItemDto item : ticked) {
				mFavList.add(item.getId());
				mAddToFavList.add(item);
			}
		}else if(mSetType==2){
			for (IndexItemDto item : ticked) {
				mAddToLoadingList.add(item);
			}
		}else if(mSetType==3){
			for (IndexItemDto item : ticked) {
				mListeningList.add(item.getId());
				mAddToListenList.add(item);
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean isSelect(){
		// True when any row is ticked, whatever the mode.
		return (mSelected.size()==0?false:true);
	}
	
	public List<IndexItemDto> getAddToFavList(){
		return mAddToFavList;
	}
	
	public List<IndexItemDto> getAddToLoadingList(){
		// Not a plain getter: each pending item whose id is not yet in mLoadingList gets its id
		// added and its download enqueued, so a second call enqueues nothing new. Nothing is
		// written to WsSQLite here, and the live field is returned.
		if (mAddToLoadingList.size()>0) {
			for (IndexItemDto item : mAddToLoadingList) {
				if (!mLoadingList.contains(item.getId())) {
					mLoadingList.add(item.getId());
					startDownload(item);
				}
			}
		}
		return mAddToLoadingList;
	}
	
	public List<IndexItemDto> getAddToListenList(){
		return mAddToListenList;
	}
	
	public void selectCancle(){
		// Clears only the ticks; the pending lists and the mode stay until setSelectList is
		// called.
		mSelected.clear();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the IndexItemDto, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only once per
		// inflated view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.play_item_layout,
					null);
			holder = new ViewHolder();
			
			holder.radio_select = (ImageButton) convertView.findViewById(R.id.radio_selected);
			holder.radio_click = (LinearLayout) convertView.findViewById(R.id.radio_click_ll);
			holder.radio_time_long = (TextView) convertView.findViewById(R.id.radio_time_long_tv);
			holder.radio_intro = (TextView) convertView.findViewById(R.id.radio_intro_tv);
			holder.radio_public_time = (TextView) convertView.findViewById(R.id.radio_public_time_tv);
			holder.radio_played_count = (TextView) convertView.findViewById(R.id.radio_palyed_count_tv);
			
			holder.radio_operat_ll = (RelativeLayout) convertView.findViewById(R.id.radio_operat_ll);
			holder.radio_operat = (ImageButton) convertView.findViewById(R.id.radio_operat_bt);
			holder.radio_operations = (LinearLayout) convertView.findViewById(R.id.radio_operations_linear);
			
			holder.radio_fav = (LinearLayout) convertView.findViewById(R.id.radio_fav_bt);
			holder.radio_fav_img = (ImageButton) convertView.findViewById(R.id.radio_fav_img);
			holder.radio_share = (LinearLayout) convertView.findViewById(R.id.radio_share_bt);
			holder.radio_share_img = (ImageButton) convertView.findViewById(R.id.radio_share_img);
			holder.radio_load = (LinearLayout) convertView.findViewById(R.id.radio_load_bt);
			holder.radio_load_img = (ImageButton) convertView.findViewById(R.id.radio_load_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IndexItemDto item = mList.get(position);
		// A fresh listener on every bind carries this row's item and position, because a recycled
		// view would otherwise keep the listener of the row it showed before.
		ClaListListener listener = new ClaListListener(item,position);
		
		//设置数据
		holder.radio_intro.setText(item.getTitle());
		holder.radio_time_long.setText(item.getLength());
		holder.radio_public_time.setText(item.getPublishdate());
		holder.radio_played_count.setText(item.getAccount() + "");
		
		if (mSetFlag) {
			// Resetting here closes any open action panel while selection mode is on, so the block
			// below hides the panel on every row.
			mOperatNum = -1;
			if (mSetType==1) {
				// The tick image depends only on whether the position string is in mSelected; the
				// three modes draw it the same way.
				if (mSelected.contains(position+"")) {
					holder.radio_select.setBackgroundResource(R.drawable.xuanzhong);
				}else{
					holder.radio_select.setBackgroundResource(R.drawable.weixuanzhong);
				}
			}else if(mSetType==2){
				if (mSelected.contains(position+"")) {
					holder.radio_select.setBackgroundResource(R.drawable.xuanzhong);
				}else{
					holder.radio_select.setBackgroundResource(R.drawable.weixuanzhong);
				}
			}else if(mSetType==3){
				if (mSelected.contains(position+"")) {
					holder.radio_select.setBackgroundResource(R.drawable.xuanzhong);
				}else{
					holder.radio_select.setBackgroundResource(R.drawable.weixuanzhong);
				}
			}
			holder.radio_select.setVisibility(View.VISIBLE);
		}else{
			holder.radio_select.setVisibility(View.GONE);
		}
		
		// Only the row matching mOperatNum shows its panel and the collapse icon; every other row
		// shows the expand icon.
		if (mOperatNum==position) {
			holder.radio_operat.setBackgroundResource(R.drawable.shouhui);
			holder.radio_operations.setVisibility(View.VISIBLE);
		}else{
			holder.radio_operat.setBackgroundResource(R.drawable.zhankai);
			holder.radio_operations.setVisibility(View.GONE);
		}
		
		//设置是否收藏
		if (mFavList.contains(item.getId())) {
			holder.radio_fav_img.setBackgroundResource(R.drawable.shoucangxuanzhong);
		}else{
			holder.radio_fav_img.setBackgroundResource(R.drawable.shoucangmoren);
		}
		//设置是否下载
		if (mLoadingList.contains(item.getId())) {
			holder.radio_load_img.setBackgroundResource(R.drawable.xiazaixuanzhong);
		}else{
			holder.radio_load_img.setBackgroundResource(R.drawable.xiazaimoren);
		}
		
		// The listeners are set again on every bind so that clicks on recycled views reach the
		// current row.
		holder.radio_select.setOnClickListener(listener);
		holder.radio_fav.setOnClickListener(listener);
		holder.radio_share.setOnClickListener(listener);
		holder.radio_operat_ll.setOnClickListener(listener);
		holder.radio_click.setOnClickListener(listener);
		holder.radio_load.setOnClickListener(listener);

		return convertView;
	}
	
	
	/**
	 * Handles every clickable part of one row, dispatching on the clicked view's id and changing
	 * the adapter's shared lists before it redraws.
	 */
	private class ClaListListener implements View.OnClickListener{

		private IndexItemDto dto;
		private int position;
		
		public ClaListListener(IndexItemDto dto,int position){
			this.dto = dto;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_selected:
				// Each tap toggles the tick; type 1 also toggles the favourite mark at once, type
				// 2 changes only the pending list, and type 3 also updates mListeningList.
				if (mSetType==1) {
					if (mSelected.contains(position+"")) {
						mSelected.remove(position+"");
						mFavList.remove(dto.getId());
						mAddToFavList.remove(dto);
					}else{
						mSelected.add(position+"");
						mFavList.add(dto.getId());
						mAddToFavList.add(dto);
					}
				}else if(mSetType==2){
					if (mSelected.contains(position+"")) {
						mSelected.remove(position+"");
						mAddToLoadingList.remove(dto);
					}else{
						mSelected.add(position+"");
						mAddToLoadingList.add(dto);
					}
				}else if(mSetType==3){
					if (mSelected.contains(position+"")) {
						mSelected.remove(position+"");
						mListeningList.remove(dto.getId());
						mAddToListenList.remove(dto);
					}else{
						mSelected.add(position+"");
						mListeningList.add(dto.getId());
						mAddToListenList.add(dto);
					}
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_click_ll:
				// For the three shifted sources the playlist index is one lower than the row, e.g.
				// row 3 plays playlist entry 2; otherwise row and entry match.
				final int n = (from.equals("loaded")||from.equals("fav")||from.equals("clalist_shouting"))?position-1:position;
                mMusic = playListUtils.getPositon(n);
                mMusicView.openMusic(mMusic, MusicService.CMD_OPEN);
			    break;
			case R.id.radio_operat_ll:
				// Tapping the open row closes it, and tapping another row moves the panel there,
				// so at most one panel is open.
				if (mOperatNum==position) {
					mOperatNum = -1;
				}else{
					mOperatNum = position;
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_fav_bt:
				// The favourite toggle writes to WsSQLite at once; adding sets the mark only after
				// the save reports success, while removal clears the mark without any result from
				// the delete.
				if (mFavList.contains(dto.getId())) {
					WsSQLite.deletFavRadio(dto.getId());
					mFavList.remove(dto.getId());
					Toast.makeText(mContext, "取消收藏！", Toast.LENGTH_LONG).show();
				}else{
					boolean isSuccess = WsSQLite.saveRadioToFav(dto);
					if (isSuccess) {
						Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG).show();
						mFavList.add(dto.getId());
					}else{
						Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
					}
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_share_bt:
				// Sharing needs Device.isOnline and passes the title, the medialist URL and lanmu
				// to ShareActivity as extras.
				if (Device.isOnline(mContext)) {
					System.out.println("分享的地址："+dto.getMedialist());
					Intent intentshare = new Intent(mContext,ShareActivity.class);
					intentshare.putExtra("radio_title", dto.getTitle());
					intentshare.putExtra("radio_url", dto.getMedialist());
					intentshare.putExtra("radio_lanmu", dto.getLanmu());
					mContext.startActivity(intentshare);
				}else{
					Toast.makeText(mContext, "暂无网络！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.radio_load_bt:
				// With SetUserActivity.mWifiFlag set, only a connection type of 1 goes on; any
				// other type shows a toast and queues nothing. Without the flag, the same add path
				// runs with no connection check.
				if (SetUserActivity.mWifiFlag) {
					int rst = Verify.verifyConnectionType(mContext);
					if (rst == 1) {
						if (!mLoadingList.contains(dto.getId())) {
							// The item is saved to WsSQLite before it is marked and enqueued, so a
							// failed save leaves neither a mark nor a download.
							boolean isSuccess = WsSQLite.saveRadioToLoading(dto);
							if (isSuccess) {
								Toast.makeText(mContext, "已添加到下载列表！", Toast.LENGTH_LONG).show();
								mLoadingList.add(dto.getId());
								startDownload(dto);
								notifyDataSetChanged();
							}else{
								Toast.makeText(mContext, "添加下载失败！", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(mContext, "你已经下载过啦！", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(mContext, "请连接wifi！", Toast.LENGTH_LONG).show();
					}
				}else{
					if (!mLoadingList.contains(dto.getId())) {
						boolean isSuccess = WsSQLite.saveRadioToLoading(dto);
						if (isSuccess) {
							Toast.makeText(mContext, "已添加到下载列表！", Toast.LENGTH_LONG).show();
							mLoadingList.add(dto.getId());
							startDownload(dto);
							notifyDataSetChanged();
						}else{
							Toast.makeText(mContext, "添加下载失败！", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(mContext, "你已经下载过啦！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Views found once per inflated row and kept in its tag for reuse.
	 */
	private class ViewHolder {
		ImageButton radio_select;
		LinearLayout radio_click;
		TextView radio_time_long;
		TextView radio_intro;
		TextView radio_public_time;
		TextView radio_played_count;

		LinearLayout radio_fav;
		ImageButton radio_fav_img;
		LinearLayout radio_share;
		ImageButton radio_share_img;
		LinearLayout radio_load;
		ImageButton radio_load_img;
		LinearLayout radio_listen;
		ImageButton radio_listen_img;
		
		RelativeLayout radio_operat_ll;
		ImageButton radio_operat;
		LinearLayout radio_operations;
	}
	
	//开始下载
	private void startDownload(IndexItemDto dto) {
		final Uri uri = Uri.parse(dto.getMedialist());
		final DownloadManager.Request req = new DownloadManager.Request(uri);
		req.setShowRunningNotification(false);
		req.setTitle(dto.getTitle());
		req.setDestinationInExternalPublicDir("weishi/cache", "/");
		mDownloadManager.enqueue(req);
	}
}
