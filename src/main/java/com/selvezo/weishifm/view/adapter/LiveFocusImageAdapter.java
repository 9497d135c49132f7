/*
 * Binds each live-programme entry to a full-size page that shows its image, and decides on each
 * tap whether the programme is on air. getView splits the entry's publish time into a start and an
 * end and parses both as clock times. It hands them, with the title, image and content, to a
 * per-page Listener. An ImageLoadListener swaps the page's loading, failure and image views as the
 * shared ImageLoader reports progress. The adapter keeps the list it is given by reference, not as
 * a copy.
 */
package com.selvezo.weishifm.view.adapter;

import android.app.AlertDialog;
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
import com.selvezo.weishifm.view.live.LiveDetailsActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveFocusImageAdapter extends BaseAdapter
{
	private ArrayList<IndexItemDto> mList = new ArrayList<IndexItemDto>();
	int	[]	mFocusViewSize = new int[2];
	
	private BaseActivity 	mContext;
	private LayoutInflater 	mInflater;
	
	ImageLoader mImgLoader = ImageLoader.getInstance();
	/**
	 * Empty image URIs and failed loads both fall back to the same failure drawable, and loaded
	 * images are cached on disk.
	 */
	DisplayImageOptions mOptions 
	= new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.focus_image_fail_img)
	.showImageOnFail(R.drawable.focus_image_fail_img)
	.cacheOnDisc(true)
	.build();
	
	public LiveFocusImageAdapter(BaseActivity context, ArrayList<IndexItemDto> list, int[] focusViewSize) 
	{
		this.mContext = context;
		this.mList = list;
		this.mFocusViewSize = focusViewSize;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		IndexItemDto dto = mList.get(position);
		
		// A new page is inflated on every call and convertView is ignored, so each call also
		// builds fresh listeners for that page.
		View view = mInflater.inflate(R.layout.focus_paper_layout, null);
		ImageView focusImg = (ImageView) view.findViewById(R.id.focus_image);
		
		View focusLoadingView = view.findViewById(R.id.focus_loading_layout);
		View focusFailView = view.findViewById(R.id.focus_fail_layout);
		
		String url = dto.getImg();
		String time = dto.getPublishTime();

		// The image is requested from a rewritten URI with the host name swapped for a fixed
		// address, while the click listener still receives the unmodified image URL.
		String uri = url.replace("img.radio-app.example", "203.0.113.10");
		time = time.replace(":", "");
		// publish time has the form "HHmm--HHmm" (start--end)
		int t = time.lastIndexOf("--");
		// Example: "08:00--09:30" loses its colons to become "0800--0930", so t is 4, btime is
		// "0800" and etime is "0930"; a time without "--" gives t = -1, and substring then throws.
		String btime = time.substring(0, t);
		String etime = time.substring(t+2, time.length());

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间    
		String nowtime = formatter.format(curDate).replace(":", "");

		// Parsing with only hours and minutes puts every value on the same epoch day, so the three
		// millis values compare as times of day; a parse failure leaves that value at 0.
		SimpleDateFormat dtime = new SimpleDateFormat("HHmm");
		long btime_long = 0, ntime_long = 0, etime_long = 0;
		try {
			btime_long = dtime.parse(btime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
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
		
		// The content string travels in the listener's url field and becomes the "url" extra of
		// the details screen.
		Listener listener = new Listener(btime_long, ntime_long, etime_long, dto.getTitle(), dto.getImg(), dto.getContent());
		
		view.setOnClickListener(listener);
		
		focusImg.setScaleType(ImageView.ScaleType.FIT_XY);
		
		mImgLoader.displayImage(uri, focusImg, mOptions, new ImageLoadListener(focusImg, focusLoadingView, focusFailView));
		Log.d("Focus_img_uri:", url+"MM"+uri);
		return view;
	}
	
	/**
	 * Holds one page's time window and details, so a tap can either open the live details screen
	 * or show a wait notice.
	 */
	private class Listener implements View.OnClickListener
	{
		long btime_long = 0, ntime_long = 0, etime_long = 0;
		String title;
		String image;
		String url;
		
		public Listener(long btime_long, long ntime_long, long etime_long, String title, String image, String url)
		{
			this.btime_long = btime_long; this.ntime_long = ntime_long; this.etime_long = etime_long;
			this.title = title; this.image = image; this.url = url;
		}

		@Override
		public void onClick(View v) 
		{
			// The window is judged against the time of the tap, not the time the page was bound.
			try {
				// Formatting the current time as HHmm and parsing it back drops the date and
				// seconds, which puts it on the same epoch-day scale as the stored start and end.
				ntime_long = new SimpleDateFormat("HHmm").parse(new SimpleDateFormat("HHmm").format(new Date())).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			System.out.println("开始时间："+btime_long+"当前时间："+ntime_long+"结束时间："+etime_long);
			// The window is strict, so a tap exactly at the start or end minute shows the dialog.
			// An end earlier than its start is a window past midnight, judged as LiveAdapter does.
			if (btime_long < etime_long ? ntime_long > btime_long && etime_long > ntime_long
					: !(ntime_long > etime_long && btime_long > ntime_long)) 
			{
				// Worked cases for 2300--0100: at 0030 the test 0030 > 0100 fails, so the negation
				// is true and details open; at 1200 both tests hold and the dialog shows. When
				// start equals end the two tests can never both hold, so details always open.
				Intent it = new Intent(mContext, LiveDetailsActivity.class);
				it.setAction("0");
				it.putExtra("title", title);
				it.putExtra("image", image);
				it.putExtra("url", url);
				mContext.startActivity(it);
			}
			else
			{
				// Outside the window only this notice is shown; its button has no listener and
				// only closes the dialog.
				new AlertDialog.Builder(mContext)
        		.setMessage("直播时间还没到，请耐心等待哦！")
        		.setNegativeButton("确定", null)
        		.show();
			}
		}
	}
	
	/**
	 * Keeps exactly one of the loading view, the failure view and the image visible for one page
	 * as the load progresses.
	 */
	private class ImageLoadListener implements ImageLoadingListener
	{
		private ImageView img;
		private View loadingView;
		private View failView;
		public ImageLoadListener(ImageView img, View loadingView, View failView)
		{
			this.img = img;
			this.loadingView = loadingView;
			this.failView = failView;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) 
		{
			loadingView.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			failView.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
		{
			loadingView.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
		{
			loadingView.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
		
		/**
		 * A cancelled load changes no visibility, so whichever view the last callback showed stays
		 * visible.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View view) 
		{
		}
	}
}
