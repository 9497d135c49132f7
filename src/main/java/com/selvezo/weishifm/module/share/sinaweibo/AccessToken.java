/*
 * OAuth2 token that also records when it expires, as an absolute time worked out from the lifetime
 * the server gives.
 */
package com.selvezo.weishifm.module.share.sinaweibo;

/**
 * Weibo SDK related: OAuth2 access token, with the time it expires
 *
 */
public class AccessToken extends Token {

    /**
     * Milliseconds since the epoch; it stays 0 until a usable lifetime is set.
     */
    private long mExpiresTime;

    public AccessToken(String token, String secret) {
        super(token, secret);
    }

    /**
     * expiresIn is the token's lifetime in seconds, as the server gives it.
     */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
            // Example: "3600" at time t gives t + 3,600,000 ms. A null, empty or "0" value leaves
            // the expiry unchanged, and a non-numeric value throws NumberFormatException.
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }
}
