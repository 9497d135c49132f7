/*
 * Supplies the pages of a focus image strip, one page per IndexItemDto. getView inflates a fresh
 * page on every call and loads its image through the shared ImageLoader, with a fail image for
 * empty or failed URIs. An ImageLoadListener switches the page between its loading, image and
 * failure views as the load progresses. Tapping a page opens MusicPlayerActivity with the item,
 * first filling in a fixed URL when the item has none.
 */
package com.selvezo.weishifm.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.view.BaseActivity;
import com.selvezo.weishifm.view.player.MusicPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class FocusImageAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private ArrayList<IndexItemDto> mList = new ArrayList<IndexItemDto>();
	int[] mFocusViewSize = new int[2];
	ImageLoader mImgLoader = ImageLoader.getInstance();
	DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.focus_image_fail_img)
			.showImageOnFail(R.drawable.focus_image_fail_img).cacheOnDisc(true)
			.build();
	private LayoutInflater mInflater;

	public FocusImageAdapter(BaseActivity context,
			ArrayList<IndexItemDto> list, int[] focusViewSize) {
		mContext = context;
		mList = list;
		mFocusViewSize = focusViewSize;
		// 获取系统的LayoutInflater
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the IndexItemDto itself, unlike the adapters here that return the position.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IndexItemDto dto = mList.get(position);

		// A new view is inflated on every call and convertView is ignored, so each page gets its
		// own views and listeners.
		View view = mInflater.inflate(R.layout.focus_paper_layout, null);

		ImageView focusImg = (ImageView) view.findViewById(R.id.focus_image);

		View focusLoadingView = view.findViewById(R.id.focus_loading_layout);

		View focusFailView = view.findViewById(R.id.focus_fail_layout);

		String url = dto.getImg();
		
		// The image host name is swapped for a fixed address before loading, and both the original
		// and the rewritten string are logged.
		String uri =url.replace("img.radio-host.example", "203.0.113.10");

		focusImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// 使用图像缓存
		mImgLoader.displayImage(uri, focusImg, mOptions, new ImageLoadListener(
				focusImg, focusLoadingView, focusFailView));
		
		Log.d("Focus_img_uri:",url+"MM"+uri);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index播放

				IndexItemDto dto = mList.get(position);

				String Url = dto.getUrl();

				// A null or empty URL gets the fixed fallback. The dto is changed in place, so
				// every later use of the same object sees the fallback.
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

		return view;

	}

	private class ImageLoadListener implements ImageLoadingListener {
		private ImageView img;
		private View loadingView;
		private View failView;

		public ImageLoadListener(ImageView img, View loadingView, View failView) {
			this.img = img;
			this.loadingView = loadingView;
			this.failView = failView;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// While loading, only the loading view shows. Failure shows only the fail layout, and
			// completion shows only the image.
			loadingView.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			failView.setVisibility(View.GONE);

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			loadingView.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			loadingView.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);

		}

		/**
		 * Cancellation leaves the views as they are, so a cancelled page keeps showing its loading
		 * view.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	}
}
