/*
 * Lists downloaded radio programmes and handles the actions on each row: play, favourite, share
 * and delete, plus a selection mode for bulk deletion. getView binds a cached ViewHolder and
 * attaches one LoadedListener per row. That listener dispatches taps by view id and changes the
 * adapter's shared state: the selected positions, the single expanded row and the favourite ids. A
 * deletion drops the row at once and hands the file and database cleanup to a DeleteLoaded
 * background task. Until getFavFlags runs, the favourite id list is empty and every row shows the
 * plain favourite icon.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.cache.WsCacheUtil;
import com.selvezo.weishifm.module.dto.RadioLoadedDto;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.Device;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.selvezo.weishifm.view.share.ShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadedAdapter extends BaseAdapter
{
	private Context		mContext;
	private ArrayList<RadioLoadedDto>	mList;
	
	/**
	 * Position of the row whose operations are expanded, or -1 when none is; at most one row is
	 * expanded at a time.
	 */
	private int 		mOperatNum = -1;
	/**
	 * True while selection mode shows the check icons.
	 */
	private boolean		mSetFlag = false;
	/**
	 * Selected rows are kept as position strings such as "0" and "2", not as entries.
	 */
	private List<String> 	mSelected = new ArrayList<String>();
	/**
	 * Ids of favourited programmes, compared with each entry's getId() to choose the favourite
	 * icon.
	 */
	private List<String>	mFavList = new ArrayList<String>();
	
	public LoadedAdapter(Context context, ArrayList<RadioLoadedDto> list)
	{
		this.mContext = context;
		mList = list;
	}
	
	/**
	 * Replaces the cached favourite ids with the database's current ones; the list is not redrawn
	 * here.
	 */
	public void getFavFlags()
	{
		mFavList.clear();
		mFavList.addAll(WsSQLite.getFavRadiosFlag());
	}
	
	/**
	 * Entering or leaving selection mode redraws every row; while the mode is on, getView also
	 * collapses any expanded row.
	 */
	public void setSelectList(boolean falg)
	{
		mSetFlag = falg;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds only the positions not already selected, so repeated calls add no duplicates.
	 */
	public void selectAllList()
	{
		for (int i = 0; i < mList.size(); i++) 
		{
			if (!mSelected.contains(i+""))
			{
				mSelected.add(i+"");
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Clears the selection without redrawing; deletLoadeds redraws right after calling it.
	 */
	public void selectCancle()
	{
		mSelected.clear();
	}
	
	/**
	 * Example: with three rows and "0" and "2" selected, cleanup tasks start for entries 0 and 2,
	 * then both are removed, which leaves the former entry 1 at position 0.
	 */
	public void deletLoadeds()
	{
		ArrayList<RadioLoadedDto> deletList = new ArrayList<RadioLoadedDto>();
		for (String pos : mSelected) 
		{
			int ipos = Integer.valueOf(pos);
			new DeleteLoaded(mList.get(ipos)).execute();
			deletList.add(mList.get(ipos));
		}
		// Entries are removed only after all indices are read, because removing by index inside
		// the first loop would shift the positions still to be read.
		for (RadioLoadedDto dto : deletList)
		{
			mList.remove(dto);
		}
		selectCancle();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// Views are inflated and looked up once, then reused through the holder stored as the
		// view's tag.
		if (convertView == null) 
		{
			convertView = View.inflate(mContext, R.layout.loaded_list_item, null);
			holder = new ViewHolder();
			
			holder.radio_select = 		(ImageButton) convertView.findViewById(R.id.radio_selected);
			holder.radio_click  = 		(LinearLayout)convertView.findViewById(R.id.radio_click_ll);
			holder.radio_name = 		(TextView) convertView.findViewById(R.id.radio_name);
			holder.radio_time_long = 	(TextView) convertView.findViewById(R.id.radio_time_long_tv);
			holder.radio_intro = 		(TextView) convertView.findViewById(R.id.radio_intro_tv);
			holder.radio_public_time = 	(TextView) convertView.findViewById(R.id.radio_public_time_tv);
			holder.radio_played_count = (TextView) convertView.findViewById(R.id.radio_palyed_count_tv);
			
			holder.radio_operat_ll		= (RelativeLayout)	convertView.findViewById(R.id.radio_operat_ll);
			holder.radio_operat			= (ImageButton) 	convertView.findViewById(R.id.radio_operat_bt);
			holder.radio_operations		= (LinearLayout)  	convertView.findViewById(R.id.radio_operations_linear);
			
			holder.radio_fav			= (LinearLayout)  	convertView.findViewById(R.id.radio_fav_bt);
			holder.radio_fav_img		= (ImageButton)		convertView.findViewById(R.id.radio_fav_img);
			
			holder.radio_share			= (LinearLayout)  	convertView.findViewById(R.id.radio_share_bt);
			holder.radio_share_img		= (ImageButton) 	convertView.findViewById(R.id.radio_share_img);
			
			holder.radio_delet			= (LinearLayout)  	convertView.findViewById(R.id.radio_delet_bt);
			holder.radio_delet_img		= (ImageButton) 	convertView.findViewById(R.id.radio_delet_img);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RadioLoadedDto dto = mList.get(position);
		// A new listener is made on each bind, so a recycled row acts on the entry now at this
		// position rather than the one it showed before.
		LoadedListener listener = new LoadedListener(dto, position);
		
		holder.radio_name.setText(dto.getLanmu());
		holder.radio_time_long.setText(dto.getLength());
		holder.radio_intro.setText(dto.getTitle());
		holder.radio_public_time.setText(dto.getPublishdate());
		holder.radio_played_count.setText(dto.getAccount()+"");
		
		if (mSetFlag) 
		{
			// In selection mode the expanded row is cleared, so the operations stay hidden while
			// rows are being picked.
			mOperatNum = -1;
			if (mSelected.contains(position+"")) 
			{
				holder.radio_select.setBackgroundResource(R.drawable.xuanzhong);
			}
			else
			{
				holder.radio_select.setBackgroundResource(R.drawable.weixuanzhong);
			}
			holder.radio_select.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.radio_select.setVisibility(View.GONE);
		}
		
		// Only the row matching mOperatNum shows its operations and the collapse icon; every other
		// row shows the expand icon.
		if (mOperatNum == position) 
		{
			holder.radio_operat.setBackgroundResource(R.drawable.shouhui);
			holder.radio_operations.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.radio_operat.setBackgroundResource(R.drawable.zhankai);
			holder.radio_operations.setVisibility(View.GONE);
		}
		
		if (mFavList.contains(dto.getId())) 
		{
			holder.radio_fav_img.setBackgroundResource(R.drawable.shoucangxuanzhong);
		}
		else
		{
			holder.radio_fav_img.setBackgroundResource(R.drawable.shoucangmoren);
		}
		
		// The same listener serves all six targets and tells them apart by view id in onClick.
		holder.radio_select.setOnClickListener(listener);
		holder.radio_click.setOnClickListener(listener);
		holder.radio_operat_ll.setOnClickListener(listener);
		holder.radio_fav.setOnClickListener(listener);
		holder.radio_share.setOnClickListener(listener);
		holder.radio_delet.setOnClickListener(listener);
		
		Log.e("Loaded", dto.getMedialist());
		return convertView;
	}

	private class LoadedListener implements View.OnClickListener
	{
		private int position;
		private RadioLoadedDto dto;
		public LoadedListener(RadioLoadedDto dto, int position)
		{
			this.dto = dto;
			this.position = position;
		}
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Toggles this position's string in the selection and redraws the rows to swap the
			// check icon.
			case R.id.radio_selected:
				if (mSelected.contains(position+"")) 
				{
					mSelected.remove(position+"");
				}
				else
				{
					mSelected.add(position+"");
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_click_ll:
				Intent it = new Intent(mContext, MusicPlayerActivity.class);
				it.setAction("0");
				it.putExtra("from", "loaded");
				it.putExtra("radio_list", dto);
				it.putExtra("position", position);
				mContext.startActivity(it);
				break;
			// Tapping the expanded row collapses it; tapping another row moves the expansion
			// there, which closes the previous one.
			case R.id.radio_operat_ll:
				if (mOperatNum == position) 
				{
					mOperatNum = -1;
				}
				else
				{
					mOperatNum = position;
				}
				Log.d("Loaded", "MM"+dto.getLocalUrl());
				notifyDataSetChanged();
				break;
			case R.id.radio_fav_bt:
				// The id joins the cached list only when the database save reports success, so the
				// icon follows what was stored; a removal updates the cache whatever the database
				// result.
				if (!mFavList.contains(dto.getId()))
				{	
					if (WsSQLite.saveRadioToFav(dto)) 
					{
						Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG).show();
						mFavList.add(dto.getId());
					}
					else
					{
						Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					WsSQLite.deletFavRadio(dto.getId());
					mFavList.remove(dto.getId());
					Toast.makeText(mContext, "取消收藏！", Toast.LENGTH_LONG).show();
				}
				notifyDataSetChanged();
				break;
			case R.id.radio_share_bt:
				// The share screen opens only with a network connection; otherwise a no-network
				// toast is shown.
				if (Device.isOnline(mContext)) 
				{
					Intent share = new Intent(mContext, ShareActivity.class);
					share.putExtra("radio_title", dto.getTitle());
					share.putExtra("radio_url", dto.getMedialist());
					share.putExtra("radio_lanmu", dto.getLanmu());
					mContext.startActivity(share);
				}
				else
				{
					Toast.makeText(mContext, "暂无网络！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.radio_delet_bt:
				String path = dto.getLocalUrl();
				Log.v("delet_loaded", "MM:"+path);
				// These checks only log whether the local path is a file and whether it exists;
				// the deletion goes ahead either way.
				File file = new File(path);
				if (file.isFile()) 
				{
					Log.v("delet_loaded", "MM:isfile");
				}
				if (file.exists()) 
				{
					Log.v("delet_loaded", "MM:exist");
				}
				// Cleanup runs in the background while the row is removed at once; the expansion
				// is reset because the positions after this one shift down.
				new DeleteLoaded(dto).execute();
				mList.remove(position);
				mOperatNum = -1;
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Deletes the downloaded file, then the entry's loaded and loading rows in the database, off
	 * the main thread; it returns nothing and has no completion step.
	 */
	private class DeleteLoaded extends AsyncTask
	{
		private RadioLoadedDto dto;
		public DeleteLoaded(RadioLoadedDto dto)
		{
			this.dto = dto;
		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			WsCacheUtil.delOneFile(dto.getLocalUrl());
			WsSQLite.deletLoadedRadio(dto.getId());
			WsSQLite.deletLoading(dto.getId());
			return null;
		}
		
	}
	
	/**
	 * Caches one row's views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder
	{
		TextView radio_name;
		TextView radio_time_long;
		TextView radio_intro;			//简介
		TextView radio_public_time;
		TextView radio_played_count;
		
		ImageButton radio_select;		//选择icon
		LinearLayout	radio_click;
		RelativeLayout	radio_operat_ll;		//二级
		ImageButton		radio_operat;			//icon
		LinearLayout	radio_operations;		//收藏 分享
		LinearLayout	radio_fav;
		ImageButton		radio_fav_img;			//收藏icon
		LinearLayout	radio_share;
		ImageButton		radio_share_img;		//分享icon
		LinearLayout	radio_delet;
		ImageButton		radio_delet_img;
	}
}
