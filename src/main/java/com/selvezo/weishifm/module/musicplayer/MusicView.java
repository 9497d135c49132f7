/*
 * Builds the player panel and drives playback by sending intents to MusicService instead of
 * touching a player directly. Each transport, seek and open request becomes a startService call
 * with an action string, and openMusic also attaches the Music as a serializable extra. Feedback
 * comes back through mPlayerEngineListener, registered on AppMusicPlayer in init, which moves the
 * seek bar and sets the buttons. Play state sits in the static Play_flag and the newest instance
 * in the static musicView, so all instances share them. Title, image and current id are also
 * written to SharePersistent so a later defaultPlay can restore the panel.
 */
package com.selvezo.weishifm.module.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvezo.weishifm.R;
import com.selvezo.weishifm.WsApplication;
import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.module.dto.RadioDto;
import com.selvezo.weishifm.module.sqlite.WsSQLite;
import com.selvezo.weishifm.utils.JsonAPI;
import com.selvezo.weishifm.utils.Log;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.SharePersistent;
import com.selvezo.weishifm.utils.StringUtils;
import com.selvezo.weishifm.utils.Verify;
import com.selvezo.weishifm.view.player.playerControl.MusicListUtils;
import com.selvezo.weishifm.view.set.SetUserActivity;
import com.selvezo.weishifm.view.share.ShareActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MusicView extends FrameLayout
{
	private static final int STATE_PLAY = 1;
	private static final int STATE_PAUSE = 2;
	/**
	 * Static play state shared by every instance: 0 until the first openMusic call, then
	 * STATE_PLAY or STATE_PAUSE; defaultPlay treats 0 as meaning nothing has been opened yet.
	 */
	private static int Play_flag;
	private String TAG = "MusicView";
	/**
	 * Set by each constructor to the newest instance; the static nextMusic routes through it, so
	 * it is null until a MusicView has been constructed.
	 */
	private static MusicView musicView;

	ImageLoader mImgLoader = ImageLoader.getInstance();
	private FinalHttp mFhttp;
	private LinearLayout mFavLl, mShareLl, mLoadLl;
	private ImageView mRadioFavBt, mRadioShareBt, mRadioLoadBt;
	private ImageButton volbtn;
	/**
	 * Ids of favourited and download-queued radios, loaded from SQLite in init and kept in step
	 * with the database by the click listeners; topFlag reads them to pick the icons.
	 */
	private List<String> mFavList = new ArrayList<String>();
	private List<String> mLoadingList = new ArrayList<String>();
	/**
	 * Id of the Music currently shown, set by openMusic, the prev/next listeners and defaultPlay,
	 * and used as the key into mFavList and mLoadingList.
	 */
	private String id;

	private ImageView mBgImg, flagBelow, flagUp;
	private LinearLayout flagLl;
	private ImageButton prevSongBtn, nextSongBtn, palyOrPause_btn;
	private SeekBar mVolumeBar, mProgressBar;
	private TextView title_txt, currentTime_txt, totalTime_txt;
	private Context mContext;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private AudioManager audioManager;
	/**
	 * Last seek position dragged by the user, in seconds, held until the drag ends so only one
	 * seek command is sent.
	 */
	private int playSeekProgress;
	private static final MusicListUtils playListUtils = MusicListUtils.getInstance();

	private RelativeLayout volumeRelativeLayout;

	private DownloadManager mDownloadManager;

	private Music music = new Music();

	/**
	 * belowListener and upListener swap which arrow is visible and show or hide the
	 * fav/share/download row.
	 */
	private OnClickListener belowListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			flagBelow.setVisibility(View.GONE);
			flagUp.setVisibility(View.VISIBLE);
			flagLl.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener upListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			flagBelow.setVisibility(View.VISIBLE);
			flagUp.setVisibility(View.GONE);
			flagLl.setVisibility(View.GONE);
		}
	};

	/**
	 * Toggles favourite state: if the id is listed it is deleted from SQLite and the list,
	 * otherwise it is saved with the radio URL, falling back to the persisted play_mUrl when the
	 * Music has none. The list and icon change only after the save returns true.
	 */
	private OnClickListener favListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mFavList.contains(id))
			{
				WsSQLite.deletFavRadio(id);
				mFavList.remove(id);
				mRadioFavBt.setBackgroundResource(R.drawable.ic_player_collect);
				Toast.makeText(mContext, "取消收藏！", Toast.LENGTH_LONG).show();
			} else
			{
				String url;
				if (music.getRadioUrl() != null)
					url = music.getRadioUrl();
				else
					url = SharePersistent.getInstance().get(mContext, "play_mUrl");
				if (WsSQLite.saveRadioToFav(music, url))
				{
					Toast.makeText(mContext, "收藏成功！", Toast.LENGTH_LONG).show();
					mRadioFavBt.setBackgroundResource(R.drawable.ic_player_collect_ok);
					mFavList.add(id);
				} else
				{
					Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private OnClickListener shareListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent share = new Intent(mContext, ShareActivity.class);
			share.putExtra("radio_title", music.getName());
			share.putExtra("radio_url", music.getUrl());
			share.putExtra("radio_lanmu", music.getLanmu());
			mContext.startActivity(share);
		}
	};

	/**
	 * Queues the current radio for download once per id. When SetUserActivity.mWifiFlag is set,
	 * only a connection type of 1 from Verify may proceed and any other result shows the Wi-Fi
	 * prompt without saving; otherwise the same save-then-download path runs whatever the
	 * connection.
	 */
	private OnClickListener loadListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String url;
			if (music.getRadioUrl() != null)
				url = music.getRadioUrl();
			else
				url = SharePersistent.getInstance().get(mContext, "play_mUrl");
			if (SetUserActivity.mWifiFlag)
			{
				int statusCode = Verify.verifyConnectionType(mContext);
				if (statusCode == 1)
				{
					if (!mLoadingList.contains(id))
					{
						if (WsSQLite.saveRadioToLoading(music, url))
						{
							Toast.makeText(mContext, "已添加到下载列表！", Toast.LENGTH_LONG).show();
							mRadioLoadBt.setBackgroundResource(R.drawable.ic_player_download_ok);
							mLoadingList.add(id);
							startDownload();
						} else
						{
							Toast.makeText(mContext, "添加下载失败！", Toast.LENGTH_LONG).show();
						}
					} else
					{
						Toast.makeText(mContext, "你已经下载过啦！", Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(mContext, "请连接wifi！", Toast.LENGTH_LONG).show();
				}
			} else
			{
				if (!mLoadingList.contains(id))
				{
					if (WsSQLite.saveRadioToLoading(music, url))
					{
						Toast.makeText(mContext, "已添加到下载列表！", Toast.LENGTH_LONG).show();
						mRadioLoadBt.setBackgroundResource(R.drawable.ic_player_download_ok);
						mLoadingList.add(id);
						startDownload();
					} else
					{
						Toast.makeText(mContext, "添加下载失败！", Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(mContext, "你已经下载过啦！", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private OnClickListener volbtnListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Toggles between VISIBLE and INVISIBLE, so the volume panel keeps its layout space
			// while hidden.
			if (volumeRelativeLayout.getVisibility() == View.VISIBLE) volumeRelativeLayout.setVisibility(View.INVISIBLE);
			else volumeRelativeLayout.setVisibility(View.VISIBLE);
		}
	};

	private SeekBar.OnSeekBarChangeListener volumeBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags change the system volume, so the setProgress call in init does not
			// feed back into AudioManager.
			if (fromUser)
			{
				int seekPosition = seekBar.getProgress();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekPosition, 0);
			}
		}
	};

	/**
	 * Prev and next ask MusicListUtils for the neighbouring track and open it with the matching
	 * service command.
	 */
	private OnClickListener mPrevListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			music = playListUtils.getPreviousPlayMusic();
			id = music.getId();
			prevMusic(music, MusicService.CMD_PREV);
		}
	};

	private OnClickListener mNextListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			music = playListUtils.getNextPlayMusic();
			id = music.getId();
			nextMusic(music, MusicService.CMD_NEXT);
		}
	};

	/**
	 * Flips between play and pause; while Play_flag is still 0 neither case matches, and the
	 * button stays disabled until onPrepared or defaultPlay enables it.
	 */
	private OnClickListener mPauseListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (Play_flag)
			{
			case STATE_PLAY:
				Play_flag = STATE_PAUSE;
				startAction(MusicService.CMD_PAUSE);
				palyOrPause_btn.setBackgroundResource(R.drawable.player_play);
				break;
			case STATE_PAUSE:
				Play_flag = STATE_PLAY;
				startAction(MusicService.CMD_PLAY);
				palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
				mProgressBar.setEnabled(true);
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{
		// Progress is in seconds; while dragging only the time label moves, so 95 shows 01:35, and
		// the value is kept for onStopTrackingTouch.
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
		{
			if (fromuser)
			{
				currentTime_txt.setText(stringForTime(progress * 1000));
				playSeekProgress = progress;
			}
		}

		public void onStartTrackingTouch(SeekBar bar)
		{
		}

		// On release the seconds are turned back into milliseconds in the PROGRESS extra, so 95
		// becomes 95000, and playback is assumed to resume, so the button shows pause.
		public void onStopTrackingTouch(SeekBar bar)
		{
			Intent intent = new Intent();
			intent.putExtra("PROGRESS", playSeekProgress * 1000);
			startAction(intent, MusicService.CMD_SEEK);
			Play_flag = STATE_PLAY;
			palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
		}
	};

	public MusicView(final Context context)
	{
		super(context);
		mContext = context;
		MusicView.musicView = this;
		init();
	}

	public MusicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		MusicView.musicView = this;
		init();
	}

	/**
	 * The layout must be inflated first, since every findViewById below searches the inflated
	 * children. The seek bar and play button start disabled until a track is prepared.
	 */
	private void init()
	{
		initLayoutInflater();
		mFavList.addAll(WsSQLite.getFavRadiosFlag());
		mLoadingList.addAll(WsSQLite.getLoadingFlags());
		mDownloadManager = new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
		flagLl = (LinearLayout) this.findViewById(R.id.flagLinear);
		flagBelow = (ImageView) this.findViewById(R.id.top_below);
		flagUp = (ImageView) this.findViewById(R.id.top_up);
		mFavLl = (LinearLayout) this.findViewById(R.id.play_Top_fav_ll);
		mShareLl = (LinearLayout) this.findViewById(R.id.play_Top_share_ll);
		mLoadLl = (LinearLayout) this.findViewById(R.id.play_Top_load_ll);
		mRadioFavBt = (ImageView) this.findViewById(R.id.play_Top_fav_img);
		mRadioShareBt = (ImageView) this.findViewById(R.id.play_Top_share_img);
		mRadioLoadBt = (ImageView) this.findViewById(R.id.play_Top_load_img);
		volbtn = (ImageButton) findViewById(R.id.mediacontroller_vol_btn);
		volumeRelativeLayout = (RelativeLayout) findViewById(R.id.seek_volume_RelativeLayout);
		mBgImg = (ImageView) this.findViewById(R.id.play_music_img);
		prevSongBtn = (ImageButton) this.findViewById(R.id.mediacontroller_previous);
		nextSongBtn = (ImageButton) this.findViewById(R.id.mediacontroller_next);
		mVolumeBar = (SeekBar) this.findViewById(R.id.mediacontroller_volume);
		palyOrPause_btn = (ImageButton) this.findViewById(R.id.mediacontroller_play_pause);
		currentTime_txt = (TextView) this.findViewById(R.id.mediacontroller_time_current);
		totalTime_txt = (TextView) this.findViewById(R.id.mediacontroller_time_total);
		title_txt = (TextView) this.findViewById(R.id.mediacontroller_title);
		mProgressBar = (SeekBar) this.findViewById(R.id.mediacontroller_seekbar);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		AppMusicPlayer.getInstance().setmPlayerEngineListener(mPlayerEngineListener);
		mProgressBar.setEnabled(false);
		palyOrPause_btn.setEnabled(false);
		palyOrPause_btn.setOnClickListener(mPauseListener);
		mProgressBar.setOnSeekBarChangeListener(seekListener);
		prevSongBtn.setOnClickListener(mPrevListener);
		nextSongBtn.setOnClickListener(mNextListener);
		volbtn.setOnClickListener(volbtnListener);
		mVolumeBar.setOnSeekBarChangeListener(volumeBarListener);
		audioManager = (AudioManager) WsApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int maxSound = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentSount = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume bar uses the raw STREAM_MUSIC index range, so its progress maps straight onto
		// setStreamVolume.
		mVolumeBar.setProgress(currentSount);
		mVolumeBar.setMax(maxSound);
		mFavLl.setOnClickListener(favListener);
		mShareLl.setOnClickListener(shareListener);
		mLoadLl.setOnClickListener(loadListener);
		flagBelow.setOnClickListener(belowListener);
		flagUp.setOnClickListener(upListener);
	}

	/**
	 * Enqueues the track's url, not the radio URL stored in the database, into the weishi/cache
	 * public directory without a running notification.
	 */
	private void startDownload()
	{
		Uri uri = Uri.parse(music.getUrl());
		DownloadManager.Request req = new DownloadManager.Request(uri);
		req.setShowRunningNotification(false);
		req.setTitle(music.getName());
		req.setDestinationInExternalPublicDir("weishi/cache", "/");
		mDownloadManager.enqueue(req);
	}

	public void prevMusic(Music music, String playType)
	{
		openMusic(music, playType);
	}

	/**
	 * Static so other code can switch tracks without holding a reference; it always acts on the
	 * most recently constructed MusicView.
	 */
	public static void nextMusic(Music music, String playType)
	{
		musicView.openMusic(music, playType);
	}

	public void randomMusic(Music music, String playType)
	{
		openMusic(music, playType);
	}

	/**
	 * playType: 0 播放音乐 1 暂停音乐 2 停止音乐 3 下一首 4 上一首 5 跳转进度 -1 默认播放
	 */
	public void openMusic(Music music, String playType)
	{
		// Starts MusicService with the track and the action; Play_flag becomes STATE_PLAY at once,
		// before the service reports anything, and the id, title and image are persisted for
		// defaultPlay.
		Intent intent = new Intent(mContext, MusicService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MUSIC", music);
		intent.putExtras(bundle);
		intent.setAction(playType);
		mContext.startService(intent);
		Play_flag = STATE_PLAY;
		this.music = music;
		Session.getInstence(mContext).setMusic(music);
		id = music.getId();
		SharePersistent.getInstance().put(mContext, "play_id", id);
		topFlag(id);
		String musicTitle = music.getName();
		title_txt.setText(musicTitle);
		String bgImg = music.getBgImg();
		// Without a background image the radio's JSON is fetched and ReqRadio sets the image when
		// it arrives; a null or empty radio URL leaves the previous background in place.
		if (bgImg != null) setBackground(bgImg);
		else
		{
			String url = music.getRadioUrl();
			mFhttp = new FinalHttp();
			if (url != null && url.length() > 0)
			{
				Log.e(TAG, "@开始下载音频文件！" + url + "MM");
				// Rewrites the host name in the URL to a fixed address before requesting it.
				String base_url = url.replace("www.radio-host.example", "203.0.113.12");
				mFhttp.get(base_url, new ReqRadio());
			}
		}
		upEvent(music.getLanmu(), musicTitle);
		SharePersistent.getInstance().put(mContext, "musicView_title", musicTitle);
		// bgImg may be null here; ReqRadio later overwrites this key with the fetched URL.
		SharePersistent.getInstance().put(mContext, "musicView_bigImg", bgImg);
		palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
	}

	/**
	 * Reports a play event to analytics, with the event id derived from the column name by
	 * StringUtils.getEventStr.
	 */
	private void upEvent(String lanmu, String title)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "paly");
		map.put("name", title);
		String id = StringUtils.getEventStr(lanmu);
		MobclickAgent.onEvent(mContext, id, map);
	}

	/**
	 * Sets both icons from the in-memory lists only, so they reflect changes made through this
	 * view's listeners and the lists loaded in init.
	 */
	public void topFlag(String id)
	{
		if (mFavList.contains(id)) mRadioFavBt.setBackgroundResource(R.drawable.ic_player_collect_ok);
		else
			mRadioFavBt.setBackgroundResource(R.drawable.ic_player_collect);
		if (mLoadingList.contains(id)) mRadioLoadBt.setBackgroundResource(R.drawable.ic_player_download_ok);
		else
			mRadioLoadBt.setBackgroundResource(R.drawable.ic_player_download);
	}

	public void setTitle(String musicTitle)
	{
		title_txt.setText(musicTitle);
		SharePersistent.getInstance().put(mContext, "musicView_title", musicTitle);
	}

	public void setBackground(String url)
	{
		mBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Clears the old bitmap first so the previous track's image is not shown while the new one
		// loads.
		mBgImg.setImageBitmap(null);
		mImgLoader.displayImage(url, mBgImg);
	}

	/**
	 * Restores the panel: Play_flag 0 opens the track fresh with CMD_OPEN; otherwise the title
	 * comes from SharePersistent, CMD_DEFAULT is sent, and the buttons are set to match the
	 * existing state without changing it.
	 */
	public void defaultPlay(Music music)
	{
		if (Play_flag == 0) openMusic(music, MusicService.CMD_OPEN);
		else
		{
			this.music = music;
			id = music.getId();
			String musicTitle = SharePersistent.getInstance().get(mContext, "musicView_title");
			title_txt.setText(musicTitle);
			startAction(MusicService.CMD_DEFAULT);
			switch (Play_flag)
			{
			case STATE_PLAY:
				Play_flag = STATE_PLAY;
				palyOrPause_btn.setBackgroundResource(R.drawable.player_pause);
				mProgressBar.setEnabled(true);
				palyOrPause_btn.setEnabled(true);
				break;
			case STATE_PAUSE:
				Play_flag = STATE_PAUSE;
				palyOrPause_btn.setBackgroundResource(R.drawable.player_play);
				break;
			}
		}
	}

	public void stopMusic()
	{
		startAction(MusicService.CMD_STOP);
	}

	private void initLayoutInflater()
	{
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.music_player, this);
	}

	private void startAction(String action)
	{
		Intent intent = new Intent(mContext, MusicService.class);
		intent.setAction(action);
		mContext.startService(intent);
	}

	private void startAction(Intent intent, String action)
	{
		intent.setClass(mContext, MusicService.class);
		intent.setAction(action);
		mContext.startService(intent);
	}

	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss from one hour up: 95000 gives 01:35, 3725000 gives
	 * 1:02:05.
	 */
	private String stringForTime(int timeMs)
	{
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// mFormatter appends into mFormatBuilder, so it is emptied first or the previous result
		// would prefix this one.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener()
	{
		@Override
		public void onTrackStreamError(int what)
		{
		}

		@Override
		public void onTrackStop()
		{
		}

		@Override
		public void onTrackProgress(int progress)
		{
			// Progress arrives in seconds, the same unit as the seek bar max set in onPrepared.
			mProgressBar.setProgress(progress);
			currentTime_txt.setText(stringForTime(progress * 1000));
		}

		@Override
		public void onCompletionListener(MediaPlayer mp)
		{
			// At the end of a track the view falls back to paused, rewinds the bar to 0 and
			// disables seeking until the next prepare.
			palyOrPause_btn.setBackgroundResource(R.drawable.player_play);
			Play_flag = STATE_PAUSE;
			mProgressBar.setProgress(0);
			mProgressBar.setEnabled(false);
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{
			// Duration is in milliseconds; the bar max becomes whole seconds, so 215400 ms gives
			// 215.
			int max = mp.getDuration();
			mProgressBar.setMax(max / 1000);
			mProgressBar.setEnabled(true);
			palyOrPause_btn.setEnabled(true);
			totalTime_txt.setText(stringForTime(max));
		}
	};

	/**
	 * Handles the radio JSON request from openMusic: on success it reads the background URL with
	 * JsonAPI.readRadio, shows it and persists it; failure is only logged.
	 */
	private class ReqRadio extends AjaxCallBack<Object>
	{
		@Override
		public void onStart()
		{
			super.onStart();
			Log.e(TAG, "@开始下载音频文件！");
		}

		@Override
		public void onSuccess(Object t)
		{
			super.onSuccess(t);
			RadioDto dto = JsonAPI.readRadio(t.toString());
			Log.e(TAG, t.toString() + "@下载音频文件成功！");
			String bgUrl = dto.getBgimg();
			setBackground(bgUrl);
			SharePersistent.getInstance().put(mContext, "musicView_bigImg", bgUrl);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "@下载音频文件失败！");
		}
	}
}
