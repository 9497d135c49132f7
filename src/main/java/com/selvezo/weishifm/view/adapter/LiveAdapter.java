/*
 * Binds a list of index items into rows showing a title, a time range, a short title, a brief, a
 * remotely loaded image and a live badge. getView reads the publish time as a start--end range in
 * hours and minutes and parses both ends and the current time onto the same day. It shows the
 * badge when the current time falls strictly inside the range, including ranges that wrap past
 * midnight. The same bounds go to a per-row click Listener, which checks the time again at the
 * click. Depending on that check and the item's flag, the click opens the details activity, shows
 * a no-live dialog or tells the user to wait.
 */
package com.selvezo.weishifm.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.view.live.LiveDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveAdapter extends BaseAdapter {
	ImageLoader mImgLoader = ImageLoader.getInstance();
	/**
	 * The list is kept as passed in, so getCount and getView read the caller's list and show its
	 * changes after notifyDataSetChanged.
	 */
	private ArrayList<IndexItemDto> mList;
	private Context mContext;
	private int[] size;

	public LiveAdapter(Context c, ArrayList<IndexItemDto> list) {

		mContext = c;
		mList = list;

	}

	@Override
	public int getCount() {
		// The count follows the list, so an empty list shows no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only for a new row; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.live_item_layout,
					null);
			holder = new ViewHolder();
			holder.layout = (FrameLayout) convertView
					.findViewById(R.id.grid_live_frame_layout);
			holder.live_image = (ImageView) convertView
					.findViewById(R.id.gird_live_image);
			holder.live_title = (TextView) convertView
					.findViewById(R.id.gird_live_title);
			holder.live_brief = (TextView) convertView
					.findViewById(R.id.gird_live_brief);
			holder.loadView = (LinearLayout) convertView
					.findViewById(R.id.grid_live_loading_layout);
			holder.live_short_title = (TextView) convertView
					.findViewById(R.id.gird_live_short_title);
			holder.live_time = (TextView) convertView
					.findViewById(R.id.grid_live_time);
			holder.live_status = (TextView) convertView
					.findViewById(R.id.grid_live_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IndexItemDto dto = mList.get(position);
		String title = dto.getTitle();
		if (title.equals("消费主张")) {
			System.out.println();
		}
		// Swaps a fixed host string in the image URL for an address before loading. Only the
		// displayed URL changes; the click listener still receives the raw getImg value.
		String uri = dto.getImg().replace("img.media-host.example",
				"203.0.113.12");
		String time = dto.getPublishTime();
		String short_title = dto.getShortTitle();
		holder.live_image.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.live_title.setText(title);
		holder.live_time.setText(time);
		holder.live_short_title.setText(short_title);
		holder.live_brief.setText(dto.getBrief());
		// The listener hides the image and shows the row's loading view until the load ends.
		mImgLoader.displayImage(uri, holder.live_image, new ImgLoadListener(
				holder.live_image, holder.loadView));

		// 在此处判断当前时间与直播时间，如果当前时间刚好在直播时间范围之类则显示直播状态
		time = time.replace(":", "");
		// 截取开始时间和结束时间
		int t = time.lastIndexOf("--");
		// Expects the form start--end: "08:00--09:30" becomes "0800--0930", t is 4, btime is
		// "0800" and etime is "0930". Without "--", t is -1 and substring throws.
		String btime = time.substring(0, t);
		String etime = time.substring(t + 2, time.length());

		// Formats the current time as HH:mm and strips the colon, so 14:05 becomes "1405", the
		// same form as the range strings.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String nowtime = formatter.format(curDate);
		nowtime = nowtime.replace(":", "");

		// Parsing only HHmm puts all three times on the same epoch day, so their millisecond
		// values compare as times of day. A failed parse is logged and leaves that value at 0.
		SimpleDateFormat dtime = new SimpleDateFormat("HHmm");
		long btime_long = 0;// 开始时间
		long ntime_long = 0;// 当前时间
		long etime_long = 0;// 结束时间
		try {
			btime_long = dtime.parse(btime).getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		try {
			ntime_long = dtime.parse(nowtime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			etime_long = dtime.parse(etime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 设置 当 前时间在开始时间与结束时间中间
		if (btime_long < etime_long) {
			// Both ends are strict: at exactly 08:00 with a range of 08:00--09:30 the badge is
			// hidden.
			if (ntime_long > btime_long && etime_long > ntime_long) {
				// 显示直播状态
				holder.live_status.setVisibility(View.VISIBLE);
			} else {
				// 隐藏直播状态
				holder.live_status.setVisibility(View.INVISIBLE);
			}
		} else { // 结束时间小于开始时间，即时间段跨越了一天
			// Wrap case, for example 22:00--02:00: at 23:00 the current time is after the end but
			// not before the start, so the badge shows; at 12:00 it lies between 02:00 and 22:00,
			// so the badge hides. Equal start and end also land here, and then the badge always
			// shows.
			if (ntime_long > etime_long && btime_long > ntime_long) {
				// 隐藏直播状态
				holder.live_status.setVisibility(View.INVISIBLE);
			} else {
				// 显示直播状态
				holder.live_status.setVisibility(View.VISIBLE);
			}
		}

		// The listener receives the window computed at bind. A click is judged against the time of
		// the click.
		convertView.setOnClickListener(new Listener(btime_long, ntime_long,
				etime_long, dto.getTitle(), dto.getImg(), dto.getContent(),
				dto.getFlag()));

		return convertView;
	}

	/**
	 * Holds one row's window bounds and detail fields; the ntime_long captured at bind is replaced
	 * on each click.
	 */
	private class Listener implements View.OnClickListener {
		long btime_long = 0;
		long ntime_long = 0;
		long etime_long = 0;
		String title;
		String image;
		String url;
		String flag;

		public Listener(long btime, long ntime, long etime, String title,
				String image, String url, String flag) {
			btime_long = btime;
			ntime_long = ntime;
			etime_long = etime;
			this.title = title;
			this.image = image;
			this.url = url;
			this.flag = flag;

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			try {
				// Recomputes the current time the same way getView does so it compares correctly
				// with the stored bounds.
				ntime_long = new SimpleDateFormat("HHmm").parse(new SimpleDateFormat("HHmm").format(new Date())).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			System.out.println("flag字段：" + this.flag);
			if (btime_long < etime_long) {
				if (ntime_long > btime_long && etime_long > ntime_long) {
					// Flag "1" shows a dialog instead of opening the details screen.
					if ("1".equals(this.flag)) {
						showNoLiveDialog();
					} else {
						// The details activity receives action "0" and the title, image and url
						// extras; url carries getContent.
						Intent it = new Intent(mContext,
								LiveDetailsActivity.class);
						it.setAction("0");
						it.putExtra("title", title);
						it.putExtra("image", image);
						it.putExtra("url", url);
						mContext.startActivity(it);
					}
				} else {
					// In a normal range, a click before the start or after the end shows the wait
					// message.
					new AlertDialog.Builder(mContext)
							.setMessage("直播时间还没到，请耐心等待哦！")
							.setNegativeButton("确定", null).show();

				}
			} else {
				// Outside a wrap-around window the user is told to wait. Otherwise flag "1" shows
				// the dialog and any other flag opens the details screen.
				if (ntime_long > etime_long && btime_long > ntime_long) {
					new AlertDialog.Builder(mContext).setMessage("直播时间还没到，请耐心等待哦！")
							.setNegativeButton("确定", null).show();
				} else if ("1".equals(this.flag)) {
					showNoLiveDialog();
				} else {
					Intent it = new Intent(mContext, LiveDetailsActivity.class);
					it.setAction("0");
					it.putExtra("title", title);
					it.putExtra("image", image);
					it.putExtra("url", url);
					mContext.startActivity(it);
				}

			}

		}

		/** 该节目暂不提供直播收听 */
		@SuppressWarnings("deprecation")
		private void showNoLiveDialog() {
			// The window content is set after show(), which replaces the builder's default view,
			// and the window width is then set to the display width.
			final AlertDialog noLiveDialog = new AlertDialog.Builder(
					mContext).create();
			noLiveDialog.setCanceledOnTouchOutside(true);
			noLiveDialog.show();
			android.view.Window window = noLiveDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_layout);
			WindowManager m = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			android.view.WindowManager.LayoutParams params = window
					.getAttributes();
			android.view.Display display = m.getDefaultDisplay();
			params.width = display.getWidth();
			window.setAttributes(params);
			RelativeLayout dialog_qd = (RelativeLayout) window
					.findViewById(R.id.dialog_qd);
			// The confirm area only dismisses the dialog; a touch outside also cancels it because
			// of setCanceledOnTouchOutside.
			dialog_qd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("111111111111111");
					noLiveDialog.dismiss();
				}
			});
		}

	}

	private class ViewHolder {
		FrameLayout layout;
		ImageView live_image;
		TextView live_title;
		TextView live_brief;
		LinearLayout loadView;
		TextView live_short_title;
		TextView live_time;
		TextView live_status;

	}

	/**
	 * Switches between the image and the loading view: loading shows during a fetch, and the image
	 * shows after success or failure. A cancelled load changes nothing, so the loading view stays
	 * visible.
	 */
	private class ImgLoadListener implements ImageLoadingListener {

		private LinearLayout mView;
		private ImageView mImg;

		public ImgLoadListener(ImageView img, LinearLayout view) {
			this.mImg = img;
			this.mView = view;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mImg.setVisibility(View.GONE);
			mView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			mImg.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			mImg.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
}
