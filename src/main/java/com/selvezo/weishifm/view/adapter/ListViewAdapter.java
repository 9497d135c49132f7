/*
 * Drives a list of placeholder rows that carry no data: the row count is a page count times eight,
 * and item and id are both just the position. Two pieces of state shape every bind. One is a
 * select-mode flag that shows each row's select button. The other is the index of the single row
 * whose operations panel is expanded. Both setters and the expand click call notifyDataSetChanged,
 * so getView reapplies this state to every visible, possibly recycled, row.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.view.share.ShareActivity;

public class ListViewAdapter extends BaseAdapter {
	/**
	 * Page count; it starts at 1, which gives 8 rows.
	 */
	private int num = 1;
	private Context mContext;
	/**
	 * Index of the one expanded row, or -1 for none, so at most one operations panel is open at a
	 * time.
	 */
	private int mOperatNum = -1;
	private boolean mSetFlag = false;

	public ListViewAdapter(Context c) {
		mContext = c;
	}

	/**
	 * Replaces the page count rather than adding to it: addMoreList(3) gives 24 rows whatever the
	 * count was before.
	 */
	public void addMoreList(int num) {
		this.num = num;
		notifyDataSetChanged();
	}

	public void setSelectList(boolean falg) {
		mSetFlag = falg;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return num * 8;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.xlistview_item_layout, null);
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

		// In select mode every bind resets the expanded index, so an expand click made while
		// select mode is on is undone by the redraw it triggers.
		if (mSetFlag) {
			mOperatNum = -1;
			holder.radio_select.setVisibility(View.VISIBLE);
		} else {
			holder.radio_select.setVisibility(View.GONE);
		}

		// Both branches set the drawable and the visibility because a recycled view may still show
		// another row's expanded state.
		if (mOperatNum == position) {
			holder.radio_operat.setBackgroundResource(R.drawable.shouhui);
			holder.radio_operations.setVisibility(View.VISIBLE);
		} else {
			holder.radio_operat.setBackgroundResource(R.drawable.zhankai);
			holder.radio_operations.setVisibility(View.GONE);
		}

		// Listeners are reattached on each bind so that they capture this row's position and not
		// the one the recycled view last showed.
		holder.radio_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ShareActivity.class));
			}
		});
		holder.radio_operat_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the open row collapses it, and clicking any other row moves the single
				// expansion there: with row 2 open, a click on row 5 leaves row 5 open and row 2
				// closed.
				if (mOperatNum == position) {
					mOperatNum = -1;
				} else {
					mOperatNum = position;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated view instead of on
	 * every bind.
	 */
	private class ViewHolder {
		LinearLayout radio_click;
		TextView radio_name;
		TextView radio_time_long;
		TextView radio_intro;
		TextView radio_public_time;
		TextView radio_played_count;
		RelativeLayout radio_operat_ll;
		ImageButton radio_operat;
		ImageButton radio_select;
		LinearLayout radio_operations;
		LinearLayout radio_fav;
		ImageButton radio_fav_img;
		LinearLayout radio_share;
		ImageButton radio_share_img;
		LinearLayout radio_load;
		ImageButton radio_load_img;
	}
}
