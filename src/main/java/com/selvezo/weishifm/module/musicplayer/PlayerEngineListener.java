/*
 * Callbacks from the playback engine: prepared, completed, stopped, progress in seconds, stream
 * errors.
 */
package com.selvezo.weishifm.module.musicplayer;

import android.media.MediaPlayer;

/**
 * 播放引擎监听器
 * 
 * 
 */
public interface PlayerEngineListener {
    void onPrepared(MediaPlayer mPlayer);

    void onCompletionListener(MediaPlayer mediaPlayer);

    void onTrackStop();

    void onTrackProgress(int progress);

    void onTrackStreamError(int what);
}
