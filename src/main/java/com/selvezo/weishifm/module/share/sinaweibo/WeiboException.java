package com.selvezo.weishifm.module.share.sinaweibo;

/**
 * Weibo SDK related: a failed request, with the server's error code (or the HTTP status)
 *
 */
public class WeiboException extends Exception {

    private static final long serialVersionUID = 475022994858770424L;
    private int mStatusCode = -1;

    public WeiboException(String msg, int statusCode) {
        super(msg);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
