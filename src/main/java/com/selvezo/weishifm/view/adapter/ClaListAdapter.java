/*
 * Fills a list of radio programme items. Rows whose lanmu is null or empty become third-level
 * entries that open ThirdListActivity; the rest become programme rows with play, share, favourite
 * and download actions and an expandable operation panel. A selection mode, turned on by
 * setSelectList with a type (1 favourite, 2 download, 3 timed listening), shows a tick box on each
 * row. It records picks by position in mSelected and by item in pending lists, which the caller
 * reads back through getAddToFavList, getAddToLoadingList and getAddToListenList. Favourite and
 * download flags come from WsSQLite and are reread on every getView, and downloads are enqueued
 * through a DownloadManager.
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
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Verify;
import com.selvezo.weishifm.view.classify.ThirdListActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.set.SetUserActivity;
import com.selvezo.weishifm.view.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClaListAdapter 加第三级栏目时在此更改
 * 
 * 
 */
public class ClaListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<IndexItemDto> mList;
	private DownloadManager mDownloadManager;
	/**
	 * mFavList and mLoadingList are refilled from WsSQLite on every getView, so ids added to them
	 * in memory last only until the next row is drawn.
	 */
	private List<String> mFavList = new ArrayList<String>();// 已收藏的电台id
	private List<String> mLoadingList = new ArrayList<String>();// 已下载的电台id
	private List<String> mListeningList = new ArrayList<String>();// 已选择定时收听的电台id
	/**
	 * Position of the row whose operation panel is open, or -1 for none; getView resets it to -1
	 * while selection mode is on.
	 */
	private int mOperatNum = -1;
	/**
	 * True while selection mode is on; getView shows the tick box only then.
	 */
	private boolean mSetFlag = false;
	private int mSetType = 0;// 1,收藏，2下载，3定时收听

	public ClaListAdapter(Context context, ArrayList<IndexItemDto> lista) {
		mContext = context;
		mList = lista;
		mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
	}

	/**
	 * This constructor supplies the DownloadManager that startDownload enqueues into; the other one
	 * makes its own.
	 */
	public ClaListAdapter(Context context, ArrayList<IndexItemDto> lista,
			DownloadManager dm) {
		mContext = context;
		mList = lista;
		mDownloadManager = dm;
	}

	/**
	 * 获取已收藏和已下载的电台id列表
	 */
	public void getFavAndLoadFlags() {
		// Clearing first stops ids from an earlier load from piling up with the new ones.
		mFavList.clear();
		mLoadingList.clear();
		mFavList.addAll(WsSQLite.getFavRadiosFlag());
		mLoadingList.addAll(WsSQLite.getLoadingFlags());
	}

	/**
	 * 启动Adapter
	 * 
	 * @param falg
	 *            true启动，false关闭
	 * @param type
	 *            1,收藏，2下载，3定时收听
	 */
	public void setSelectList(boolean falg, int type) {
		// Pending favourite, download and listen picks are dropped here; mSelected is left as it
		// is.
		mSetFlag = falg;
		mSetType = type;
		mAddToLoadingList.clear();
		mAddToFavList.clear();
		mAddToListenList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 保存选中的电台index
	 */
	private List<String> mSelected = new ArrayList<String>();

	/**
	 * 全选列表
	 */
	public void selectAllList() {
		// Positions are stored as strings, e.g. row 3 as "3", to match the position + "" lookups
		// in getView and onClick. A row ticked already keeps its one position and pick.
		List<IndexItemDto> ticked = new ArrayList<IndexItemDto>();
		// With 4 rows and row 1 already ticked, rows 0, 2 and 3 are added as "0", "2" and "3", and
		// only those three items go to the pending list for the current type.
		for (int i = 0; i < mList.size(); i++) {
			if (!mSelected.contains(i + "")) {
				mSelected.add(i + "");
				ticked.add(mList.get(i));
			}
		}
		// With type 0 (no selection mode set), positions are still marked but no pending list
		// grows.
		if (mSetType == 1) {
			for (IndexItemDto dto : ticked) {
				mFavList.add(dto.getId());
				mAddToFavList.add(dto);
			}
		} else if (mSetType == 2) {
			for (IndexItemDto dto : ticked) {
				mAddToLoadingList.add(dto);
			}
		} else if (mSetType == 3) {
			for (IndexItemDto dto : ticked) {
				mListeningList.add(dto.getId());
				mAddToListenList.add(dto);
			}
		}
		notifyDataSetChanged();
	}

	public boolean isSelect() {
		if (mSelected.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 用户处理后添加到收藏的电台
	 */
	private List<IndexItemDto> mAddToFavList = new ArrayList<IndexItemDto>();// 已选择添加到收藏的电台
	private List<IndexItemDto> mAddToLoadingList = new ArrayList<IndexItemDto>();// 已选择添加到下载的电台
	private List<IndexItemDto> mAddToListenList = new ArrayList<IndexItemDto>();// 已选择添加到定时收听的电台

	public List<IndexItemDto> getAddToFavList() {

		return mAddToFavList;
	}

	public List<IndexItemDto> getAddToLoadingList() {

		// Each pending item whose id is not yet flagged has its id flagged and its download
		// enqueued. The list is returned without being cleared, so a second call starts nothing
		// for items whose ids are still in mLoadingList.
		if (mAddToLoadingList.size() > 0) {
			for (IndexItemDto dto : mAddToLoadingList) {
				if (!mLoadingList.contains(dto.getId())) {
					mLoadingList.add(dto.getId());
					startDownload(dto);
				}

			}
		}
		return mAddToLoadingList;
	}

	public List<IndexItemDto> getAddToListenList() {
		// Returns a copy and then empties the pending list, so each pick is handed out once.
		List<IndexItemDto> list = new ArrayList<IndexItemDto>();
		list.addAll(mAddToListenList);
		mAddToListenList.clear();
		return list;
	}

	public void selectCancle() {
		mSelected.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final IndexItemDto dto = mList.get(position);
		// A row with no lanmu is a third-level entry; its layout is inflated fresh each time and
		// carries no ViewHolder tag.
		if (dto.getLanmu() == null || "".equals(dto.getLanmu())) {
			convertView = View.inflate(mContext, R.layout.item_third, null);
			TextView specail_name = (TextView) convertView
					.findViewById(R.id.specail_name);
			TextView specail_brief = (TextView) convertView
					.findViewById(R.id.specail_brief);
			specail_name.setText(dto.getTitle());
			specail_brief.setText(dto.getBrief());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, ThirdListActivity.class);
					it.putExtra("third_name", dto.getTitle());
					mContext.startActivity(it);
				}
			});

		} else {
			// 复用的可能是第三级栏目的布局，它没有ViewHolder
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = View.inflate(mContext,
						R.layout.xlistview_item_layout, null);
				holder = new ViewHolder();
				holder.radio_select = (ImageButton) convertView
						.findViewById(R.id.radio_selected);
				holder.radio_click = (LinearLayout) convertView
						.findViewById(R.id.radio_click_ll);
				holder.radio_name = (TextView) convertView
						.findViewById(R.id.radio_name);
				holder.radio_time_long = (TextView) convertView
						.findViewById(R.id.radio_time_long_tv);
				holder.radio_intro = (TextView) convertView
						.findViewById(R.id.radio_intro_tv);
				holder.radio_public_time = (TextView) convertView
						.findViewById(R.id.radio_public_time_tv);
				holder.radio_played_count = (TextView) convertView
						.findViewById(R.id.radio_palyed_count_tv);
				holder.radio_operat_ll = (RelativeLayout) convertView
						.findViewById(R.id.radio_operat_ll);
				holder.radio_operat = (ImageButton) convertView
						.findViewById(R.id.radio_operat_bt);
				holder.radio_operations = (LinearLayout) convertView
						.findViewById(R.id.radio_operations_linear);
				holder.radio_fav = (LinearLayout) convertView
						.findViewById(R.id.radio_fav_bt);
				holder.radio_fav_img = (ImageButton) convertView
						.findViewById(R.id.radio_fav_img);
				holder.radio_share = (LinearLayout) convertView
						.findViewById(R.id.radio_share_bt);
				holder.radio_share_img = (ImageButton) convertView
						.findViewById(R.id.radio_share_img);
				holder.radio_load = (LinearLayout) convertView
						.findViewById(R.id.radio_load_bt);
				holder.radio_load_img = (ImageButton) convertView
						.findViewById(R.id.radio_load_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is created on each bind and holds this row's item and position, so a
			// recycled view never acts on the row it showed before.
			ClaListListener listener = new ClaListListener(dto, position);

			holder.radio_name.setText(dto.getLanmu());
			holder.radio_intro.setText(dto.getTitle());
			holder.radio_time_long.setText(dto.getLength());
			holder.radio_public_time.setText(dto.getPublishdate());

			holder.radio_played_count.setText(dto.getAccount() + "");
			// The flags are reloaded from WsSQLite on each bind, so ids added in memory since the
			// last save are replaced by what the database holds.
			mFavList.clear();
			mLoadingList.clear();
			mFavList.addAll(WsSQLite.getFavRadiosFlag());
			mLoadingList.addAll(WsSQLite.getLoadingFlags());
			// In selection mode any open operation panel is closed, and the tick box shows whether
			// this position is in mSelected; types 1, 2 and 3 use the same two icons.
			if (mSetFlag) {
				mOperatNum = -1;
				if (mSetType == 1) {
					if (mSelected.contains(position + "")) {
						holder.radio_select
								.setBackgroundResource(R.drawable.xuanzhong);
					} else {
						holder.radio_select
								.setBackgroundResource(R.drawable.weixuanzhong);
					}
				} else if (mSetType == 2) {
					if (mSelected.contains(position + "")) {
						holder.radio_select
								.setBackgroundResource(R.drawable.xuanzhong);
					} else {
						holder.radio_select
								.setBackgroundResource(R.drawable.weixuanzhong);
					}
				} else if (mSetType == 3) {
					if (mSelected.contains(position + "")) {
						holder.radio_select
								.setBackgroundResource(R.drawable.xuanzhong);
					} else {
						holder.radio_select
								.setBackgroundResource(R.drawable.weixuanzhong);
					}
				}
				holder.radio_select.setVisibility(View.VISIBLE);
			} else {
				holder.radio_select.setVisibility(View.GONE);
			}
			// Only the row at mOperatNum shows its panel, so opening one row closes the one that
			// was open before.
			if (mOperatNum == position) {
				holder.radio_operat.setBackgroundResource(R.drawable.shouhui);
				holder.radio_operations.setVisibility(View.VISIBLE);
			} else {
				holder.radio_operat.setBackgroundResource(R.drawable.zhankai);
				holder.radio_operations.setVisibility(View.GONE);
			}
			if (mFavList.contains(dto.getId())) {
				holder.radio_fav_img
						.setBackgroundResource(R.drawable.shoucangxuanzhong);
			} else {
				holder.radio_fav_img
						.setBackgroundResource(R.drawable.shoucangmoren);
			}
			if (mLoadingList.contains(dto.getId())) {
				holder.radio_load_img
						.setBackgroundResource(R.drawable.xiazaixuanzhong);
			} else {
				holder.radio_load_img
						.setBackgroundResource(R.drawable.xiazaimoren);
			}

			holder.radio_select.setOnClickListener(listener);
			holder.radio_fav.setOnClickListener(listener);
			holder.radio_share.setOnClickListener(listener);
			holder.radio_operat_ll.setOnClickListener(listener);
			holder.radio_click.setOnClickListener(listener);
			holder.radio_load.setOnClickListener(listener);
		}
		return convertView;
	}

	/**
	 * Caches a programme row's child views in the row's tag so that a recycled row skips the
	 * findViewById calls.
	 */
	private class ViewHolder {
		TextView radio_name;
		TextView radio_time_long;
		TextView radio_intro;
		TextView radio_public_time;
		TextView radio_played_count;
		ImageButton radio_select;
		LinearLayout radio_click;
		RelativeLayout radio_operat_ll;
		ImageButton radio_operat;
		LinearLayout radio_operations;
		LinearLayout radio_fav;
		ImageButton radio_fav_img;
		LinearLayout radio_share;
		ImageButton radio_share_img;
		LinearLayout radio_load;
		ImageButton radio_load_img;
	}

	/**
	 * Handles every clickable part of one programme row, choosing the action by the id of the
	 * clicked view.
	 */
	private class ClaListListener implements View.OnClickListener {

		private IndexItemDto dto;
		private int position;

		public ClaListListener(IndexItemDto dto, int position) {
			this.dto = dto;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// For the tick box, type 1 toggles the item in the favourite flags and pending
			// favourites, type 3 toggles it in the pending listen list, and any other type,
			// including 2, toggles it in the pending download list; the position string is toggled
			// in mSelected in every case.
			case R.id.radio_selected:
				if (mSetType == 1) {
					if (mSelected.contains(position + "")) {
						mSelected.remove(position + "");
						mFavList.remove(dto.getId());
						mAddToFavList.remove(dto);
					} else {
						mSelected.add(position + "");
						mFavList.add(dto.getId());
						mAddToFavList.add(dto);
					}
				} else if (mSetType == 3) {
					if (mSelected.contains(position + "")) {
						mSelected.remove(position + "");
						mAddToListenList.remove(dto);
					} else {
						mSelected.add(position + "");
						mAddToListenList.add(dto);
					}
				} else {
					if (mSelected.contains(position + "")) {
						mSelected.remove(position + "");
						mAddToLoadingList.remove(dto);
					} else {
						mSelected.add(position + "");
						mAddToLoadingList.add(dto);
					}
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_click_ll:
				Intent it = new Intent(mContext, MusicPlayerActivity.class);
				it.setAction("0");
				it.putExtra("from", "clalist");
				it.putExtra("radio_list", dto);
				mContext.startActivity(it);
				break;
			case R.id.radio_operat_ll:
				// Tapping the open row's arrow closes its panel (-1), and tapping another row's
				// arrow moves the panel to that row.
				if (mOperatNum == position) {
					mOperatNum = -1;
				} else {
					mOperatNum = position;
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_fav_bt:
				// A new favourite is saved to WsSQLite first, and its id is flagged only if the
				// save succeeds; removing a favourite deletes it from WsSQLite and drops the flag.
				if (!mFavList.contains(dto.getId())) {
					if (WsSQLite.saveRadioToFav(dto)) {
						Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG)
								.show();
						mFavList.add(dto.getId());
					} else {
						Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					WsSQLite.deletFavRadio(dto.getId());
					mFavList.remove(dto.getId());
					Toast.makeText(mContext, "取消收藏！", Toast.LENGTH_LONG).show();
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_share_bt:
				Intent share = new Intent(mContext, ShareActivity.class);
				share.putExtra("radio_title", dto.getTitle());
				share.putExtra("radio_url", dto.getMedialist());
				share.putExtra("radio_lanmu", dto.getLanmu());
				mContext.startActivity(share);
				break;
			case R.id.radio_load_bt:
				// When the Wi-Fi-only setting in SetUserActivity is on, the download goes ahead
				// only if Verify reports 1 (Wi-Fi connected); when the setting is off, the same
				// add-and-enqueue steps run without the check.
				if (SetUserActivity.mWifiFlag) {
					int statusCode = Verify.verifyConnectionType(mContext);
					if (statusCode== 1) {
						System.out.println("已经下载的数据列表："
								+ String.valueOf(mLoadingList));
						System.out.println("已经下载的数据ID：" + dto.getId());
						if (!mLoadingList.contains(dto.getId())) {
							// The item is saved to the download table before its id is flagged and
							// its download is enqueued, so a failed save starts nothing.
							if (WsSQLite.saveRadioToLoading(dto)) {
								Toast.makeText(mContext, "已添加到下载列表！",
										Toast.LENGTH_LONG).show();
								mLoadingList.add(dto.getId());
								startDownload(dto);
								notifyDataSetChanged();
							} else {
								Toast.makeText(mContext, "添加下载失败！",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(mContext, "你已经下载过啦！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, "请连接wifi！", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					if (!mLoadingList.contains(dto.getId())) {
						if (WsSQLite.saveRadioToLoading(dto)) {
							Toast.makeText(mContext, "已添加到下载列表！",
									Toast.LENGTH_LONG).show();
							mLoadingList.add(dto.getId());
							startDownload(dto);
							notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, "添加下载失败！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, "你已经下载过啦！", Toast.LENGTH_LONG)
								.show();
					}
				}

				break;

			default:
				break;
			}
		}

	}

	private void startDownload(IndexItemDto dto) {
		// The item's medialist value is used as the download URI.
		Uri uri = Uri.parse(dto.getMedialist());
		System.out.println("下载的url============================》" + uri);
		DownloadManager.Request req = new DownloadManager.Request(uri);
		req.setShowRunningNotification(false);
		req.setTitle(dto.getTitle());
		// The request names the weishi/cache directory with "/" as its subpath, and it is queued
		// on whichever DownloadManager the constructor set.
		req.setDestinationInExternalPublicDir("weishi/cache", "/");
		mDownloadManager.enqueue(req);
	}

}
