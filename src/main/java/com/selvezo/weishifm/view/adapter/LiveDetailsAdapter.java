/*
 * Binds live detail entries into rows with up to two thumbnails, a time and a text. getView
 * decides how many image frames to show from the entry's image array and loads each thumbnail
 * through ImgLoadListener. It also attaches an ImageShow click that opens the image full-screen in
 * a popup. The adapter takes a LiveDetailsActivity rather than a plain Context because the popup
 * is anchored to that activity's live_detail_root view.
 */
package com.selvezo.weishifm.view.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.LiveItemDto;
import com.selvezo.weishifm.view.live.LiveDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class LiveDetailsAdapter extends BaseAdapter {
	ImageLoader mImgLoader = ImageLoader.getInstance();
	private List<LiveItemDto> mLiveList;
	private LiveDetailsActivity mContext;

	public LiveDetailsAdapter(LiveDetailsActivity c, List<LiveItemDto> list) {
		mContext = c;
		mLiveList = list;
	}

	@Override
	public int getCount() {

		return mLiveList.size();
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
			convertView = View.inflate(mContext, R.layout.live_detail_item, null);
			holder = new ViewHolder();
			holder.layout1 = (FrameLayout) convertView.findViewById(R.id.grid_livedetials_frame_layout_1);
			holder.loadView1 = (LinearLayout) convertView.findViewById(R.id.grid_live_loading_layout_1);
			holder.livedetials_image_1 = (ImageView) convertView.findViewById(R.id.gird_livedetials_image_1);
			holder.layout2 = (FrameLayout) convertView.findViewById(R.id.grid_livedetials_frame_layout_2);
			holder.loadView2 = (LinearLayout) convertView.findViewById(R.id.grid_live_loading_layout_2);
			holder.livedetials_image_2 = (ImageView) convertView.findViewById(R.id.gird_livedetials_image_2);
			holder.livedetials_time = (TextView) convertView.findViewById(R.id.grid_livedetials_time);
			holder.livedetials_title = (TextView) convertView.findViewById(R.id.grid_livedetials_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Frames are shown or hidden on every bind because a recycled row keeps the visibility of
		// the row it last displayed.
		LiveItemDto dto = mLiveList.get(position);
		String[] uris = dto.getImages();
		String uri1 = "", uri2 = "";
		// With two or more images, only the first two are shown.
		if (uris.length > 1) {// 两张图片
			uri1 = uris[0];
			holder.layout1.setVisibility(View.VISIBLE);
			mImgLoader.displayImage(uri1, holder.livedetials_image_1, new ImgLoadListener(holder.livedetials_image_1, holder.loadView1));
			holder.livedetials_image_1.setOnClickListener(new ImageShow(uri1));
			holder.layout2.setVisibility(View.VISIBLE);
			uri2 = uris[1];
			mImgLoader.displayImage(uri2, holder.livedetials_image_2, new ImgLoadListener(holder.livedetials_image_2, holder.loadView2));
			holder.livedetials_image_2.setOnClickListener(new ImageShow(uri2));
		} else if (uris.length == 1 && uris[0].length() > 0) {// 有一张图片
			holder.layout1.setVisibility(View.VISIBLE);
			holder.layout2.setVisibility(View.GONE);
			uri1 = uris[0];
			mImgLoader.displayImage(uri1, holder.livedetials_image_1, new ImgLoadListener(holder.livedetials_image_1, holder.loadView1));
			holder.livedetials_image_1.setOnClickListener(new ImageShow(uri1));
		} else {// 没有图片
			holder.layout1.setVisibility(View.GONE);
			holder.layout2.setVisibility(View.GONE);
		}

		String time = dto.getTime();
		String title = dto.getContent();
		// Cuts from index 11 and drops the last three characters, so a value laid out as
		// yyyy-MM-dd HH:mm:ss becomes HH:mm. A value shorter than 14 characters throws.
		time = time.substring(11, time.length() - 3);
		holder.livedetials_time.setText(time);
		holder.livedetials_title.setText(title);
		Log.d("LiveDetailsAdapter", "详情img:" + uri1 + "----->" + uri2);
		return convertView;
	}

	/**
	 * Opens one image full-screen; a new instance is built for each image at bind time.
	 */
	private class ImageShow implements View.OnClickListener {
		private String uri;

		public ImageShow(String uri) {
			// Removes "_87x64" from the thumbnail URI so the popup loads the URI without that
			// part.
			this.uri = uri.replace("_87x64", "");
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Builds the popup's views in code: a full-size translucent dark layer that centres an
			// ImageView with a minimum size of 360 by 240.
			final ImageView biv = new ImageView(mContext);
			biv.setMinimumHeight(240);
			biv.setMinimumWidth(360);
			LinearLayout blayout = new LinearLayout(mContext);
			blayout.setBackgroundColor(Color.parseColor("#C0000000"));
			blayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			blayout.setGravity(Gravity.CENTER);
			blayout.addView(biv);
			// The last argument makes the popup focusable.
			final PopupWindow popWindow = new PopupWindow(blayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			popWindow.setFocusable(true);
			// A tap on the dark layer closes the popup.
			blayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
			// With a full-size popup and zero offsets, it covers the whole window.
			popWindow.showAtLocation((View) mContext.findViewById(R.id.live_detail_root),
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			// The image loads after the popup is shown, with no loading listener, so it appears
			// whenever the load finishes.
			mImgLoader.displayImage(uri, biv);
			// Plays the popup_alpha animation on the layer as the popup opens.
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha);
			blayout.startAnimation(anim);
		}

	}

	/**
	 * Caches both image frames, their loading views and the two text views so each row looks them
	 * up once.
	 */
	private class ViewHolder {
		FrameLayout layout1;
		FrameLayout layout2;
		ImageView livedetials_image_1;
		ImageView livedetials_image_2;
		TextView livedetials_title;
		TextView livedetials_time;
		LinearLayout loadView1;
		LinearLayout loadView2;

	}

	/**
	 * Same visibility switching as the listener in LiveAdapter: the loading view shows during a
	 * fetch, the image shows after success or failure, and nothing changes on cancel.
	 */
	private class ImgLoadListener implements ImageLoadingListener {

		private LinearLayout mView;
		private ImageView mImg;

		public ImgLoadListener(ImageView img, LinearLayout v) {
			this.mImg = img;
			this.mView = v;

		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mImg.setVisibility(View.GONE);
			mView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mImg.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mImg.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
}
