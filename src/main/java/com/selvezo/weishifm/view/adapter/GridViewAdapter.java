/*
 * Binds IndexItemDto entries to grid cells, each holding a title and an image sized from the
 * screen width. getView reuses cells through a ViewHolder, rewrites the image host and loads the
 * image with the shared ImageLoader. ImgLoadListener switches the cell between a loading view and
 * the image. Tapping a cell opens MusicPlayerActivity for that item, with a fixed fallback URL
 * when the item has none.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.utils.WindowSize;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private ArrayList<IndexItemDto> mList;
	ImageLoader mImgLoader = ImageLoader.getInstance();
	/**
	 * Read once at construction; index 0 is used as the screen width for sizing cells.
	 */
	private int[] size;

	public GridViewAdapter(BaseActivity context, ArrayList<IndexItemDto> list) {
		mContext = context;
		mList = list;
		size = WindowSize.getWindowSize(mContext);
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
			holder = new ViewHolder();

			convertView = View.inflate(mContext,
					R.layout.grid_item_layout, null);

			holder.layout = (FrameLayout) convertView
					.findViewById(R.id.grid_frame_layout);

			holder.img = (ImageView) convertView.findViewById(R.id.grid_image);

			holder.title = (TextView) convertView.findViewById(R.id.grid_text);

			holder.loadView = (LinearLayout) convertView
					.findViewById(R.id.grid_loading_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final IndexItemDto dto = mList.get(position);

		String title = dto.getTitle();

		String url = dto.getImg();

		String uri = url.replace("img.radio-host.example", "203.0.113.10");

		// Integer arithmetic throughout: a width of 720 gives 720*2/5 = 288, then 288-10 = 278.
		int imgWide = ((size[0] * 2) / 5) - 10;// 图片宽度取屏幕宽度的2/5再减10

		// Keeps a 260:150 aspect ratio, truncated: 278*150/260 = 41700/260 = 160.
		int imgHeig = (imgWide * 150) / 260;

		holder.img.setScaleType(ImageView.ScaleType.FIT_XY);

		holder.title.setText(title);

		// The frame is resized on every bind, so recycled cells also take the computed size.
		holder.layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				imgWide, imgHeig));

		// No display options are passed, so the loader's defaults apply: a failed load shows their
		// fail image (WsCacheManager.initImageLoader).
		mImgLoader.displayImage(uri, holder.img,
				new ImgLoadListener(holder.img, holder.loadView));

		// A new listener captures this bind's dto and replaces the one from the cell's previous
		// row. A missing URL is filled in on the dto itself before the player starts.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String Url = dto.getUrl();

				if (Url == null || Url.length() == 0) {
					dto.setUrl("http://www.radio-host.example/2013/12/27/VIDE1388110470082908.json");
				}

				Intent it = new Intent(mContext, MusicPlayerActivity.class);

				it.setAction("0");
				it.putExtra("radio_list", dto);
				it.putExtra("from", "index");
				mContext.startActivity(it);
			}
		});

		return convertView;
	}

	/**
	 * Caches the view lookups so recycled cells skip findViewById.
	 */
	private class ViewHolder {

		FrameLayout layout;
		ImageView img;
		TextView title;
		LinearLayout loadView;
	}

	private class ImgLoadListener implements ImageLoadingListener {
		private ImageView mImg;
		private LinearLayout mView;

		public ImgLoadListener(ImageView img, LinearLayout view) {
			mImg = img;
			mView = view;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mImg.setVisibility(View.GONE);
			mView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// On failure the image view is shown rather than a separate layout, so the loader's
			// default fail image is what appears.
			mImg.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			mImg.setVisibility(View.VISIBLE);
			mView.setVisibility(View.GONE);

		}

		/**
		 * Cancellation changes nothing, so a cancelled cell keeps its loading view visible.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	}

}
