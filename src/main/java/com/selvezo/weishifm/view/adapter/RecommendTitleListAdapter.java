/*
 * Lists title strings, each drawn as two text views with the same text, only one of which is
 * visible: the select view at the chosen position and the normal view everywhere else. select(i)
 * stores the chosen position and redraws every item, so callers move the highlight through it.
 * Position 0 is chosen at the start.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvezo.weishifm.R;

import java.util.ArrayList;

public class RecommendTitleListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mTitleList;
    /**
     * A value outside the list's range highlights no item.
     */
    private int select = 0;

    public RecommendTitleListAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mTitleList = list;

    }

    public void select(int i) {
        select = i;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mTitleList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, not the title string.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder always comes from the view's tag below. A recycled view must carry the holder
        // set when it was inflated.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.grid_reco_title_item_activity, null);
            holder.selectTitle = (TextView) convertView.findViewById(R.id.class_title_select);
            holder.normalTitle = (TextView) convertView.findViewById(R.id.class_title_normal);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        String title = mTitleList.get(position);
        holder.selectTitle.setText(title);
        holder.normalTitle.setText(title);
        if (select == position) {
            holder.selectTitle.setVisibility(View.VISIBLE);
            holder.normalTitle.setVisibility(View.GONE);
        } else {
            holder.selectTitle.setVisibility(View.GONE);
            holder.normalTitle.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the two text views so that recycled views skip findViewById.
     */
    private class ViewHolder {
        TextView selectTitle;
        TextView normalTitle;
    }
}
