/*
 * A started service that owns the PlayerEngine and turns action strings from intents into engine
 * calls. onCreate builds the engine, attaches a local listener and starts watching call state.
 * Each onStart refreshes the remote listener from AppMusicPlayer, and the local listener forwards
 * every engine event to it when it is not null. For the open, next, previous and random commands,
 * the Music extra supplies the address: a cached local file is preferred when its path is
 * non-empty and the file exists. A call pauses playback and resumes only what it paused, and
 * onDestroy stops the engine and stops listening.
 */
package com.selvezo.weishifm.module.musicplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selvezo.weishifm.module.cache.WsCacheUtil;

public class MusicService extends Service {

	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_STOPPED = 2;

	/**
	 * An action matching none of these falls through every branch in onStart and does nothing.
	 */
	public static final String CMD_STOP = "2";
	public static final String CMD_PREV = "4";
	public static final String CMD_NEXT = "3";
	public static final String CMD_PLAY = "0";
	public static final String CMD_PAUSE = "1";
	public static final String CMD_SEEK = "5";
	public static final String CMD_OPEN = "-1";
	public static final String CMD_DEFAULT = "7";
	public static final String CMD_RANDOM = "6";

	private PlayerEngine mPlayerEngine;
	/**
	 * Before the first start command fetches a remote listener, engine events are dropped here.
	 */
	private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {

		@Override
		public void onTrackStreamError(int what) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackStreamError(what);
			}
		}

		@Override
		public void onTrackProgress(int progress) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackProgress(progress);
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onPrepared(mp);
			}

		}

		@Override
		public void onCompletionListener(MediaPlayer mp) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onCompletionListener(mp);
			}

		}

		public void onTrackStop() {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackStop();
			}

		}
	};
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	private PlayerEngineListener mRemoteEngineListener;
	/** Whether a call paused playback, so that its end resumes it. */
	private boolean mCallPaused;

	/**
	 * Set by an onCreate that finds it null, and cleared at onDestroy.
	 */
	public static MusicService musicService = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		// Only the first instance is kept; onDestroy resets the field to null.
		if (musicService == null)
			musicService = this;
		mPlayerEngine = new PlayerEngineImpl(this);
		mPlayerEngine.setListener(mLocalEngineListener);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Any state other than idle, such as ringing or off-hook, pauses what is playing.
				// Returning to idle plays again only what a call paused.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (null != mPlayerEngine && mCallPaused)
						mPlayerEngine.play();
					// Cleared on every idle state, so a later idle with nothing paused by a call
					// does not start playback.
					mCallPaused = false;
					break;
				default:
					if (null != mPlayerEngine && mPlayerEngine.isPlaying()) {
						mCallPaused = true;
						mPlayerEngine.pause();
					}
					break;
				}

			}
		};
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A restarted service can receive a null intent; this return skips it before the engine or
		// listener is touched.
		if (intent == null)
			return;
		super.onStart(intent, startId);
		// Fetched on every command, so a view built after the service started still gets the
		// events.
		mRemoteEngineListener = AppMusicPlayer.getInstance()
				.getmPlayerEngineListener();
		String action = intent.getAction();
		String urlFact = null;
		if (action.equals(CMD_OPEN)) {
			Music music = (Music) intent.getSerializableExtra("MUSIC");
			String localUrl = music.getLocalUrl();
			// A non-empty localUrl whose file no longer exists falls back to getUrl(), the same as
			// a null or empty one.
			if (localUrl != null && localUrl.length() > 0) {
				if (WsCacheUtil.exitFile(localUrl)) {
					urlFact = localUrl;
				} else {
					urlFact = music.getUrl();
				}
			} else {
				urlFact = music.getUrl();
			}
			mPlayerEngine.open(urlFact);
		} else if (action.equals(CMD_PLAY)) {
			mPlayerEngine.play();

		} else if (action.equals(CMD_STOP)) {
			// If startId is the latest, the service is then destroyed and onDestroy stops the
			// engine a second time.
			stopSelfResult(startId);
			mPlayerEngine.stop();
		} else if (action.equals(CMD_PAUSE)) {
			mPlayerEngine.pause();
		} else if (action.equals(CMD_SEEK)) {
			// Bundle.getInt yields 0 when PROGRESS is absent, so such a seek goes to the start.
			int progress = intent.getExtras().getInt("PROGRESS");
			mPlayerEngine.seekTo(progress);
			mPlayerEngine.play();
		} else if (action.equals(CMD_NEXT)) {
			Music music = (Music) intent.getSerializableExtra("MUSIC");
			String localUrl = music.getLocalUrl();
			if (localUrl != null && localUrl.length() > 0) {
				if (WsCacheUtil.exitFile(localUrl)) {
					urlFact = localUrl;
				} else {
					urlFact = music.getUrl();
				}
			} else {
				urlFact = music.getUrl();
			}
			mPlayerEngine.next(urlFact);
		} else if (action.equals(CMD_PREV)) {
			Music music = (Music) intent.getSerializableExtra("MUSIC");
			String localUrl = music.getLocalUrl();
			if (localUrl != null && localUrl.length() > 0) {
				if (WsCacheUtil.exitFile(localUrl)) {
					urlFact = localUrl;
				} else {
					urlFact = music.getUrl();
				}
			} else {
				urlFact = music.getUrl();
			}
			mPlayerEngine.prev(urlFact);
		} else if (action.equals(CMD_RANDOM)) {
			Music music = (Music) intent.getSerializableExtra("MUSIC");
			String localUrl = music.getLocalUrl();
			if (localUrl != null && localUrl.length() > 0) {
				if (WsCacheUtil.exitFile(localUrl)) {
					urlFact = localUrl;
				} else {
					urlFact = music.getUrl();
				}
			} else {
				urlFact = music.getUrl();
			}
			mPlayerEngine.prev(urlFact);
		} else if (action.equals(CMD_DEFAULT)) {
			// No extra is read here; LivePlayer sends this for every defaultPlay after the first.
			mPlayerEngine.defaultPlay();
		}
	}

	public PlayerEngine getmPlayerEngine() {
		return mPlayerEngine;
	}

	@Override
	public void onDestroy() {
		mPlayerEngine.stop();
		// Once this is null, the call-state listener's null checks skip the engine if a call event
		// still arrives.
		mPlayerEngine = null;
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		musicService = null;
		super.onDestroy();
	}

}
