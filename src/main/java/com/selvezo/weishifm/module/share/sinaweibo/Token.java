/*
 * Holds a token string and its secret, set once by a constructor and only read afterwards.
 * AccessToken extends it with an expiry time.
 */
package com.selvezo.weishifm.module.share.sinaweibo;

import android.os.Bundle;

/**
 * Weibo SDK related: token entity, a token string and its secret
 *
 */
public class Token {

    private String mToken;
    private String mSecret;

    public Token(String token, String secret) {
        mToken = token;
        mSecret = secret;
    }

    /**
     * Reads the token and its secret from an encoded result such as
     * "oauth_token=...&oauth_token_secret=...".
     */
    public Token(String result) {
        // decodeUrl gives an empty Bundle for null input, so absent keys leave both fields null
        // instead of throwing.
        Bundle values = Utility.decodeUrl(result);
        mToken = values.getString("oauth_token");
        mSecret = values.getString("oauth_token_secret");
    }

    public String getToken() {
        return mToken;
    }

    public String getSecret() {
        return mSecret;
    }
}
