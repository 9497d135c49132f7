/*
 * Wraps one Android MediaPlayer that plays a single track at a time from an http address or a
 * local path, keeping its own current state and requested (target) state. open() builds a new
 * player, registers the callbacks and prepares it asynchronously. The prepared callback tells the
 * listener and starts playback, which runs a repeating progress task on mHandler. On completion it
 * either moves to the next track in the shared play list or, when the session's exit-after-track
 * flag is set, pauses running downloads and sends a delayed message to mShutHandle. A session flag
 * is set to 0 on stop, 1 on pause and 2 on play.
 */
package com.selvezo.weishifm.module.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvezo.weishifm.module.download.DownloadManager;
import com.selvezo.weishifm.utils.Session;
import com.selvezo.weishifm.utils.UiUtils;
import com.selvezo.weishifm.view.player.playerControl.MusicListUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 播放引擎的实现
 * 
 * 
 */
public class PlayerEngineImpl implements PlayerEngine {
    private MediaPlayer mMediaPlayer = null;
    private Context     mContext;
    private String      mUri;
    private PlayerEngineListener    mPlayerEngineListener = null;
    private Handler     mHandler;
    /**
     * Milliseconds between progress reports. The progress task reads this field each time it
     * reposts itself, so play() can set it to 0 for one immediate report.
     */
    private int mPostDelayedTime = 1000;
    /**
     * Cached track length in milliseconds; -1 means it has not been read yet.
     */
    private int         mDuration = -1;
    /**
     * mCurrentState holds one of the STATE_ values for what the player is doing now; mTargetState
     * holds the state last requested by a caller or callback.
     */
    private int         mCurrentState = 0;
    private int         mTargetState = 0;
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_SUSPEND = 6;
    private static final int STATE_RESUME = 7;
    private static final int STATE_SUSPEND_UNSUPPORTED = 8;
    /**
     * Shared play list; the completion callback asks it for the next track.
     */
    private static final MusicListUtils playListUtils = MusicListUtils
            .getInstance();
    private DownloadManager mDownloadManager;
    /**
     * The cursor and its column indexes are set only inside shutDownloading().
     */
    private Cursor mCursor;
    private int mIdColumnId;
    private int mStatusColumnId;
    public PlayerEngineImpl(Context context) {
        mContext = context;
        // Handler tied to the looper of the constructing thread. The progress task runs on it, and
        // mShutHandle is bound to the same thread's looper.
        mHandler = new Handler();
    }
    @Override
    public void open(String uri) {
        // A null uri is stored but leaves any existing player untouched.
        mUri = uri;
        if (mUri != null) {
            // Passing false keeps mTargetState, so a pending play or pause request survives the
            // switch to the new track.
            release(false);
            mDuration = -1;
            try {
                mMediaPlayer = new MediaPlayer();
                setMediaListener();
                // Addresses starting with "http" use the Context overload; anything else is
                // treated as a file path.
                if (uri.startsWith("http")) {
                    mMediaPlayer.setDataSource(mContext, Uri.parse(uri));
                } else {
                    mMediaPlayer.setDataSource(uri);
                }
                // prepareAsync returns at once and the state stays PREPARING until onPrepared. If
                // setDataSource throws, the exception is only printed and the state stays IDLE, so
                // play, pause and seekTo do nothing until the next open().
                mMediaPlayer.prepareAsync();
                mCurrentState = STATE_PREPARING;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    private void setMediaListener() {

        mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The target is always overwritten with PLAYING, so a new track starts
                        // even if pause() was called while it was preparing.
                        mCurrentState = STATE_PREPARED;
                        mTargetState = STATE_PLAYING;
                        if (mTargetState == STATE_PLAYING) {
                            if (null != mPlayerEngineListener) {
                                mPlayerEngineListener.onPrepared(mMediaPlayer);
                            }
                            play();
                        }
                    }
                });

        mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        
                    }
                });

        mMediaPlayer.setOnInfoListener(new OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mCurrentState = STATE_PLAYBACK_COMPLETED;
                        mTargetState  = STATE_PLAYBACK_COMPLETED;
                        mHandler.removeCallbacks(mUpdateTimeTask);
                        if (null != mPlayerEngineListener) {
                            mPlayerEngineListener.onCompletionListener(mp);
                        }
                        // Session flag that asks the app to quit after the current track instead
                        // of continuing.
                        boolean ifexit = Session.getInstence().ismDoneExit();
                        if (ifexit ==true) {
                            shutDownloading();
                            // The message arrives after 5000 ms; mShutHandle does not look at the
                            // what value.
                            mShutHandle.sendEmptyMessageDelayed(1, 5000);
                        } else{
                            MusicView.nextMusic(playListUtils.getNextPlayMusic(), MusicService.CMD_NEXT);
                        }
                    }
                });

        mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        boolean isHandle = true;
                        mCurrentState = STATE_ERROR;
                        mTargetState = STATE_ERROR;
                        // Only MEDIA_ERROR_UNKNOWN is handled here: the listener is told and
                        // stop() releases the player. Any other code returns false, so MediaPlayer
                        // then calls the completion callback, which advances to the next track.
                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            if (null != mPlayerEngineListener) {
                                mPlayerEngineListener.onTrackStreamError(what);
                            }
                            Log.e("Media_error:", "stop");
                            stop();
                        } else {
                            isHandle = false;
                        }
                        return isHandle;
                    }
                });
    }
    @Override
    public void play() {
        // The delay is 0 only for this post. It is set back to 1000 before the task runs, so the
        // first report comes at once and later reports come once per second.
        mPostDelayedTime = 0;
        if (isInPlaybackState()) {
            mCurrentState = STATE_PLAYING;            
            mMediaPlayer.start();
            Session.getInstence().setmMusicFlag(2);
            Log.e("Media:", "start_play");
            // Removing before posting keeps a single progress loop running.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, mPostDelayedTime);
        }
        mPostDelayedTime = 1000;
        // The target is recorded even when the player is not ready, so callers can see that
        // playback was requested.
        mTargetState = STATE_PLAYING;

    }
    @Override
       public void stop() {
       if (mMediaPlayer != null) {
           try {
           mMediaPlayer.stop();
           mHandler.removeCallbacks(mUpdateTimeTask);
           } catch (IllegalStateException e) {
               // ignore
           } finally {
               // The player is released even if stop() threw IllegalStateException. Afterwards
               // only open() can play again.
               mMediaPlayer.release();
               mMediaPlayer = null;
               mCurrentState = STATE_IDLE;
               mTargetState  = STATE_IDLE;
           }
       }
       // The listener and the session flag are updated even when there was no player to stop.
       if (mPlayerEngineListener != null) {
           mPlayerEngineListener.onTrackStop();
       }    
       
       Session.getInstence().setmMusicFlag(0);
       
    }
    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            // Pausing something that is not playing changes nothing except the target state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                Session.getInstence().setmMusicFlag(1);
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;

    }
    /**
     * next, prev and random all just open the address the caller has already chosen.
     */
    public void next(String uri) {
        open(uri);
    }
    public void prev(String uri) {
        open(uri);
    }
    public void random(String uri) {
        open(uri);
    }
    @Override
    public long getDuration() {
        // The first positive length is cached. For example, a 215000 ms track is read once and
        // later calls return 215000. When the player is not ready, the cache is reset to -1, so
        // the next track's length is read fresh.
        if(isInPlaybackState()) {
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        mDuration = -1;
        return mDuration;
    }
    @Override
    public long getCurrentPosition() {
        if(isInPlaybackState()) {
            return mMediaPlayer.getCurrentPosition();
        }
        // Reports 0 while preparing, idle or in error.
        return 0;
    }
    @Override
    public void seekTo(int time) {
        // Seeks requested before the player is ready are dropped, not queued.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(time);
        }        
    }
    @Override
    public void setListener(PlayerEngineListener playerEngineListener) {
        mPlayerEngineListener = playerEngineListener;
    }
    /**
     * reset() before release() clears the data source first. The target state is cleared only when
     * the caller asks for it.
     */
    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, the states in which MediaPlayer
     * accepts start, pause, seek and position queries.
     */
    protected boolean isInPlaybackState() {
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }
    
    /**
     * Sends onPrepared again with the current player, which may be null, and restarts progress
     * reporting only if the state is already PLAYING.
     */
    public void defaultPlay(){
        if (null != mPlayerEngineListener) {
            mPlayerEngineListener.onPrepared(mMediaPlayer);
        }
        if (mCurrentState == STATE_PLAYING) {
            play();
        }        
    }
    /**
     * Reports the position in whole seconds, e.g. 83500 ms gives 83. It keeps reposting while a
     * listener is set, even when the player is null, and stops only when removed from mHandler or
     * when the listener is null.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (null != mPlayerEngineListener) {
                if (mMediaPlayer!= null) {
                    mPlayerEngineListener.onTrackProgress(mMediaPlayer.getCurrentPosition()/1000);
                }                
                    mHandler.postDelayed(this, mPostDelayedTime);

            }
        }
        };
        /**
         * Runs on the looper of the thread that created the engine. It reports process shutdown to
         * the analytics agent and then closes the app's live activities.
         */
        private Handler mShutHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MobclickAgent.onKillProcess(mContext);
                UiUtils.finishAllALiveAcitity();
               

            }
        };
        /**
         * Queries the downloads shown in the downloads UI and pauses each one whose status is
         * RUNNING, leaving the others alone.
         */
        private void shutDownloading() {
            mDownloadManager = new DownloadManager(mContext.getContentResolver(),mContext.getPackageName());
            mDownloadManager.setAccessAllDownloads(true);
            DownloadManager.Query baseQuery = new DownloadManager.Query()
                        .setOnlyIncludeVisibleInDownloadsUi(true);     
             mCursor = mDownloadManager.query(baseQuery);
             mIdColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
             mStatusColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
             if (mCursor != null) {
                 mCursor.moveToFirst();
                 while (!mCursor.isAfterLast()) {
                     int status = mCursor.getInt(mStatusColumnId);
                     if (status == DownloadManager.STATUS_RUNNING) {
                         long lId = mCursor.getLong(mIdColumnId);
                         mDownloadManager.pauseDownload(lId);
                     }
                     mCursor.moveToNext();
                 }
                 mCursor.close();
             }


        }     
        
}
