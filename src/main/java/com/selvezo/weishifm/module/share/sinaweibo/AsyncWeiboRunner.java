/*
 * Runs a Weibo API request on a fresh background thread and reports the outcome to a
 * RequestListener. The Weibo given to the constructor performs the call and supplies its own
 * access token.
 */
package com.selvezo.weishifm.module.share.sinaweibo;

import android.content.Context;

import java.io.IOException;

/**
 * Weibo SDK related: Asynchronous processing
 *
 */
public class AsyncWeiboRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }

    private Weibo mWeibo;

    public AsyncWeiboRunner(Weibo weibo) {
        mWeibo = weibo;
    }

    public void request(final Context context, final String url,
                        final WeiboParameters params, final String httpMethod,
                        final RequestListener listener) {

        // Each call starts its own thread and returns at once, so the listener methods run on that
        // worker thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resp = mWeibo.request(context, url, params,
                            httpMethod, mWeibo.getAccessToken());
                    listener.onComplete(resp);
                } catch (WeiboException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

}
