package com.selvezo.weishifm.module.share.sinaweibo;

import java.util.LinkedHashMap;

/**
 * Weibo SDK related: request parameters, kept in the order they were added
 *
 */
public class WeiboParameters extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = -2532148390482720155L;

    public void add(String key, String value) {
        put(key, value);
    }
}
