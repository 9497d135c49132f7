/*
 * Shows a list of SecondaryDto names as titles with one position drawn highlighted. Each row holds
 * two text views carrying the same name. getView shows the "select" view only for the position
 * stored by selectTitle and hides the other view.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.SecondaryDto;

import java.util.ArrayList;

public class ClaSecTitleAdapter extends BaseAdapter {
	private ArrayList<SecondaryDto> mList;
	private Context mContext;
	/**
	 * Position of the highlighted title. It starts at 0, so the first row is highlighted before
	 * any selectTitle call, and a value outside 0..size-1 highlights no row.
	 */
	private int mSetNum=0;
	
	
	public ClaSecTitleAdapter(Context context, ArrayList<SecondaryDto> list){
		mContext=context;
		mList=list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SecondaryDto at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.grid_cla_sec_item_layout, null);
			holder.normalTitle=(TextView) convertView.findViewById(R.id.cla_sec_title_normal);
			holder.selectTitle=(TextView) convertView.findViewById(R.id.cla_sec_title_select);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		SecondaryDto dto=mList.get(position);
		holder.normalTitle.setText(dto.getName());
		holder.selectTitle.setText(dto.getName());
		// Both visibilities are set on every bind because a recycled row keeps whatever state it
		// had for the position it last showed.
		if(mSetNum==position){
			holder.normalTitle.setVisibility(View.GONE);
			holder.selectTitle.setVisibility(View.VISIBLE);
		}else{
			holder.normalTitle.setVisibility(View.VISIBLE);
			holder.selectTitle.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/**
	 * Stores the new position and redraws all rows, so the previously highlighted row switches
	 * back to normal.
	 */
	public void selectTitle(int num){
		mSetNum=num;
		notifyDataSetChanged();
	}
	private class ViewHolder{
		TextView normalTitle;
		TextView selectTitle;
	}
}
