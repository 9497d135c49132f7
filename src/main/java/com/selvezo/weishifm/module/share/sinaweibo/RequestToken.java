package com.selvezo.weishifm.module.share.sinaweibo;

/**
 * Weibo SDK user authorization Token entity
 *
 */
public class RequestToken extends Token {

    /**
     * Through the authentication result (mainly the user authorization token) to create Token entity
     * 
     * @param result
     *            Weibo user authorization Token structure
     */
    public RequestToken(String result) {
        // Parsing of result is left to Token; this class adds no fields of its own.
        super(result);
    }
}
