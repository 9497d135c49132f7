/*
 * A view with a background image, a title and one play/pause button that drives MusicService only
 * by sending it action intents. openMusic sends an open command with the Music attached and saves
 * the track to the session. defaultPlay opens on first use and afterwards sends the default
 * command. The button toggles between play and pause commands. Play_flag is static, so every
 * instance shares it, and it starts at 0 until the first open. The engine callback, registered in
 * AppMusicPlayer during construction, enables the button once prepared and switches it back to the
 * play state at completion.
 */
package com.selvezo.weishifm.module.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.utils.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LivePlayer extends FrameLayout {
	private String TAG = "LivePlayer";

	private Context mContext;
	private ImageView mBgImg;
	private ImageButton palyOrPause_btn;
	private TextView mContentTV;

	private static final int STATE_PLAY = 1;
	private static final int STATE_PAUSE = 2;

	/**
	 * Shared by all instances: 0 means nothing has been opened yet; otherwise it holds STATE_PLAY
	 * or STATE_PAUSE.
	 */
	private static int Play_flag;

	ImageLoader mImgLoader = ImageLoader.getInstance();

	public LivePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		init();
	}

	public LivePlayer(Context context) {
		super(context);
		this.mContext = context;

		init();
	}

	private void init() {
		initLayoutInflater();

		mBgImg = (ImageView) findViewById(R.id.lp_play_music_img);
		palyOrPause_btn = (ImageButton) findViewById(R.id.lp_play_pause);
		// Stays disabled until the engine reports onPrepared, or until defaultPlay runs while in
		// the playing state.
		palyOrPause_btn.setEnabled(false);
		palyOrPause_btn.setOnClickListener(mPauseListener);
		mContentTV = (TextView) findViewById(R.id.lp_live_content);

		// Replaces any listener set by an earlier instance, so only the most recently built view
		// is handed to MusicService on its next start command.
		AppMusicPlayer.getInstance().setmPlayerEngineListener(
				mPlayerEngineListener);
	}

	private void initLayoutInflater() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.live_layer, this);
	}

	private OnClickListener mPauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// While Play_flag is still 0, neither case matches, so a click does nothing.
			switch (Play_flag) {
			case STATE_PLAY:
				Play_flag = STATE_PAUSE;
				startAction(MusicService.CMD_PAUSE);
				palyOrPause_btn.setBackgroundResource(R.drawable.player_play);
				break;
			case STATE_PAUSE:
				Play_flag = STATE_PLAY;
				startAction(MusicService.CMD_PLAY);
				palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
				break;
			}
		}
	};

	public void setBackground(String imgUrl) {
		mBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mBgImg.setImageBitmap(null);// 先清空图片
		mImgLoader.displayImage(imgUrl, mBgImg);
	}

	public void openMusic(Music music, String playType) {
		Intent intent = new Intent(mContext, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MUSIC", music);
		intent.putExtras(bundle);
		intent.setAction(playType);
		mContext.startService(intent);
		// Marks the view as playing at once, before the engine has prepared.
		Play_flag = STATE_PLAY;
		palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
		Session.getInstence(mContext).setMusic(music);

		String musicTitle = music.getName();
		mContentTV.setText(musicTitle);
		String imgUrl = music.getBgImg();
		if (imgUrl != null) {
			setBackground(imgUrl);
		}
	}

	public void defaultPlay(Music music) {
		// Only the very first call sends the Music to the service; later calls send CMD_DEFAULT
		// without it and use the Music just for the title and background.
		if (Play_flag == 0) {
			openMusic(music, MusicService.CMD_OPEN);
			return;
		}
		String musicTitle = music.getName();
		mContentTV.setText(musicTitle);
		startAction(MusicService.CMD_DEFAULT);

		switch (Play_flag) {
		case STATE_PLAY:
			Play_flag = STATE_PLAY;
			palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
			palyOrPause_btn.setEnabled(true);
			break;
		case STATE_PAUSE:
			Play_flag = STATE_PAUSE;
			palyOrPause_btn.setBackgroundResource(R.drawable.player_play);
			break;
		}

		String imgUrl = music.getBgImg();
		if (imgUrl != null) {
			setBackground(imgUrl);
		}
	}

	public void stopMusic() {
		startAction(MusicService.CMD_STOP);
	}

	private void startAction(String action) {
		Intent intent = new Intent(mContext, MusicService.class);
		intent.setAction(action);
		mContext.startService(intent);
	}

	// 播放引擎的回调
	PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
		public void onPrepared(MediaPlayer mp) {
			palyOrPause_btn.setEnabled(true);
		}

		// Showing the play icon and setting the pause state means the next click sends CMD_PLAY.
		public void onCompletionListener(MediaPlayer mp) {
			palyOrPause_btn.setBackgroundResource(R.drawable.player_play);
			Play_flag = STATE_PAUSE;
		}

		public void onTrackStop() {
		}

		public void onTrackStreamError(int waht) {
		}

		public void onTrackProgress(int progress) {
		}
	};
}
