/*
 * Lists favourite radio items, with a selection mode for bulk deletion and a per-row panel of
 * actions. getView reads shared state: the selection-mode flag, the selected positions stored as
 * strings, the index of the row whose action panel is open, and the ids already queued for
 * download. A FavListener per row changes that state and calls notifyDataSetChanged to redraw.
 * Deletions go to WsSQLite first and are then applied to mList. getLoadFalgs fills the cached
 * download ids that decide each row's download icon and block queuing an id twice.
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
import com.selvezo.weishifm.module.dto.RadioFavDto;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Device;
import com.selvezo.weishifm.utils.Verify;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.set.SetUserActivity;
import com.selvezo.weishifm.view.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;

public class FavListAdapter extends BaseAdapter {
	private List<RadioFavDto> mList;
	private DownloadManager mDownloadManager;
	private Context mContext;
	/**
	 * Index of the row whose action panel is expanded, or -1 for none. getView resets it to -1
	 * while selection mode is on.
	 */
	private int mOperatNum = -1;
	private boolean mSetFlag = false;
	/**
	 * Selected row positions kept as decimal strings, so row 4 is stored as "4". They name list
	 * positions rather than ids, and deletFavs clears them after removing rows.
	 */
	private List<String> mSelected = new ArrayList<String>();
	/**
	 * Ids of radios already in the loading table. They pick each row's download icon and prevent
	 * the same id from being queued twice.
	 */
	private List<String> mLoadingList = new ArrayList<String>();

	public FavListAdapter(Context context, List<RadioFavDto> list) {
		mContext = context;
		mList = list;
		mDownloadManager = new DownloadManager(context.getContentResolver(), context.getPackageName());
	}

	public FavListAdapter(Context context, List<RadioFavDto> list,
			DownloadManager download) {
		mContext = context;
		mList = list;
		mDownloadManager = download;
	}

	/**
	 * Replaces the cached ids with WsSQLite.getLoadingFlags() but does not redraw, so icons change
	 * only on the next notifyDataSetChanged.
	 */
	public void getLoadFalgs() {
		mLoadingList.clear();
		mLoadingList.addAll(WsSQLite.getLoadingFlags());
	}

	/**
	 * Shows or hides the selection buttons on every row; the selected set is left unchanged.
	 */
	public void setSelectList(boolean falg) {
		mSetFlag = falg;
		notifyDataSetChanged();
	}

	/**
	 * Adds every index from 0 to size-1 that is not selected yet; for 3 rows it adds "0", "1" and
	 * "2".
	 */
	public void selectAllList() {
		for (int i = 0; i < mList.size(); i++) {
			if (!mSelected.contains(i + "")) {
				mSelected.add(i + "");
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears the selection without redrawing; deletFavs calls it just before its own
	 * notifyDataSetChanged.
	 */
	public void selectCancle() {
		mSelected.clear();
	}

	public void deletFavs() {
		// When every row is selected, the table and the list are cleared in one call instead of
		// row by row. With 3 rows and "0", "1", "2" selected, the else branch runs. An empty list
		// with nothing selected also takes the else branch.
		if (mSelected.size() != getCount()) {
			// Rows are collected first and removed after the loop because removing by index inside
			// the loop would shift later positions. With 3 rows, removing row 0 first would leave
			// "2" pointing past the end.
			ArrayList<RadioFavDto> deletList = new ArrayList<RadioFavDto>();
			for (String pos : mSelected) {
				int ipos = Integer.valueOf(pos);
				WsSQLite.deletFavRadio(mList.get(ipos).getId());
				deletList.add(mList.get(ipos));
			}
			for (RadioFavDto dto : deletList) {
				// remove(Object) drops the first element equal to dto rather than removing by
				// index.
				mList.remove(dto);
			}
		} else {
			WsSQLite.deletAllFavRadios();
			mList.clear();
		}
		selectCancle();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.xlistview_item_layout,
					null);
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

		final RadioFavDto dto = mList.get(position);
		// A new listener per bind captures this row's dto and position, so a recycled view never
		// acts on the row it showed before.
		FavListener listener = new FavListener(dto, position);

		holder.radio_name.setText(dto.getLanmu());
		holder.radio_intro.setText(dto.getTitle());
		holder.radio_time_long.setText(dto.getLength());
		holder.radio_public_time.setText(dto.getPublishdate());
		holder.radio_played_count.setText(dto.getAccount() + "");

		// Entering selection mode closes any open action panel, so checkboxes and a panel never
		// show together.
		if (mSetFlag) {
			mOperatNum = -1;
			if (mSelected.contains(position + "")) {
				holder.radio_select.setBackgroundResource(R.drawable.xuanzhong);
			} else {
				holder.radio_select
						.setBackgroundResource(R.drawable.weixuanzhong);
			}
			holder.radio_select.setVisibility(View.VISIBLE);
		} else {
			holder.radio_select.setVisibility(View.GONE);
		}

		// Only the row matching mOperatNum shows its panel; both branches set the icon and
		// visibility so recycled views are reset.
		if (mOperatNum == position) {
			holder.radio_operat.setBackgroundResource(R.drawable.shouhui);
			holder.radio_operations.setVisibility(View.VISIBLE);
		} else {
			holder.radio_operat.setBackgroundResource(R.drawable.zhankai);
			holder.radio_operations.setVisibility(View.GONE);
		}
		// Every row in this list is already a favourite, so the favourite icon is always the
		// selected one.
		holder.radio_fav_img.setBackgroundResource(R.drawable.shoucangxuanzhong);

		if (mLoadingList.contains(dto.getId())) {
			holder.radio_load_img.setBackgroundResource(R.drawable.xiazaixuanzhong);
		} else {
			holder.radio_load_img.setBackgroundResource(R.drawable.xiazaimoren);
		}

		holder.radio_select.setOnClickListener(listener);
		holder.radio_operat_ll.setOnClickListener(listener);
		holder.radio_share.setOnClickListener(listener);
		holder.radio_fav.setOnClickListener(listener);
		holder.radio_load.setOnClickListener(listener);
		holder.radio_click.setOnClickListener(listener);

		return convertView;
	}

	private class ViewHolder {
		ImageButton radio_select;
		LinearLayout radio_click;
		TextView radio_name;
		TextView radio_time_long;
		TextView radio_intro;
		TextView radio_public_time;
		TextView radio_played_count;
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
	 * Handles every clickable part of one row, telling them apart by view id.
	 */
	private class FavListener implements View.OnClickListener {
		private RadioFavDto mDto;
		private int mPosition;

		public FavListener(RadioFavDto dto, int position) {
			mDto = dto;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_selected:
				// Toggling by the string form of the position keeps mSelected free of duplicates.
				if (mSelected.contains(mPosition + "")) {
					mSelected.remove(mPosition + "");
				} else {
					mSelected.add(mPosition + "");
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_click_ll:
				Intent it = new Intent(mContext, MusicPlayerActivity.class);
				it.setAction("0");
				it.putExtra("from", "fav");
				it.putExtra("radio_list", mDto);
				it.putExtra("position", mPosition);
				mContext.startActivity(it);
				break;
			case R.id.radio_operat_ll:
				// Tapping the open row's button closes its panel; tapping another row moves the
				// single open panel there.
				if (mOperatNum == mPosition) {
					mOperatNum = -1;
				} else {
					mOperatNum = mPosition;
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_fav_bt:
				// The favourite is deleted from the database and then the row at mPosition is
				// dropped from the list, closing any open panel.
				WsSQLite.deletFavRadio(mDto.getId());
				mList.remove(mPosition);
				mOperatNum = -1;
				notifyDataSetChanged();
				break;
			case R.id.radio_share_bt:
				// The share screen opens only when Device.isOnline reports a connection; otherwise
				// a toast is shown.
				if (Device.isOnline(mContext)) {
					Intent share = new Intent(mContext, ShareActivity.class);
					share.putExtra("radio_title", mDto.getTitle());
					share.putExtra("radio_url", mDto.getMedialist());
					share.putExtra("radio_lanmu", mDto.getLanmu());
					mContext.startActivity(share);
				} else {
					Toast.makeText(mContext, "暂无网络！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.radio_load_bt:
				// When SetUserActivity.mWifiFlag is set, queuing also requires
				// Verify.verifyConnectionType to return 1. Otherwise the same queuing steps run
				// with no connection check.
				if (SetUserActivity.mWifiFlag) {
					int statusCode = Verify.verifyConnectionType(mContext);
					if (statusCode == 1) {
						if (!mLoadingList.contains(mDto.getId())) {
							// The id enters mLoadingList only after saveRadioToLoading succeeds,
							// so a failed save leaves the row available to queue again.
							if (WsSQLite.saveRadioToLoading(mDto)) {
								Toast.makeText(mContext, "已添加到下载列表！",
										Toast.LENGTH_LONG).show();
								mLoadingList.add(mDto.getId());
								startDownload();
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
						Toast.makeText(mContext, "请连接wifi！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (!mLoadingList.contains(mDto.getId())) {
						if (WsSQLite.saveRadioToLoading(mDto)) {
							Toast.makeText(mContext, "已添加到下载列表！",
									Toast.LENGTH_LONG).show();
							mLoadingList.add(mDto.getId());
							startDownload();
							notifyDataSetChanged();
						} else {
							Toast.makeText(mContext, "添加下载失败！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, "你已经下载过啦！",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Uses the DownloadManager from the three-argument constructor, or the one the two-argument
		 * constructor makes.
		 */
		private void startDownload() {
			// The media list string is parsed directly as the download URI.
			Uri uri = Uri.parse(mDto.getMedialist());
			DownloadManager.Request req = new DownloadManager.Request(uri);
			req.setTitle(mDto.getTitle());
			req.setShowRunningNotification(false);
			req.setDestinationInExternalPublicDir("weishi/cache",
					"/");
			mDownloadManager.enqueue(req);
		}
	}
}
