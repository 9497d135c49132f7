/*
 * Converts between encoded "a=1&b=2" parameter strings and key-value collections for the Weibo
 * requests and redirects.
 */
package com.selvezo.weishifm.module.share.sinaweibo;

import android.net.Uri;
import android.os.Bundle;

/**
 * Weibo SDK related: helpers for encoded parameters
 *
 */
public class Utility {

    /**
     * Parameters of a url's query and fragment, e.g. a redirect url carrying "code=...".
     */
    public static Bundle parseUrl(String url) {
        Uri uri = Uri.parse(url);
        Bundle values = decodeUrl(uri.getEncodedQuery());
        // Fragment values are added after the query's, so a key present in both keeps the
        // fragment's value.
        values.putAll(decodeUrl(uri.getEncodedFragment()));
        return values;
    }

    /**
     * "a=1&b=2" as a Bundle of decoded values.
     */
    public static Bundle decodeUrl(String s) {
        Bundle values = new Bundle();
        if (s != null) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                // i > 0 skips pairs without "=" and pairs with an empty name, and a repeated name
                // keeps its last value. Example: "a=1&b=x%20y" gives a="1" and b="x y".
                if (i > 0) {
                    values.putString(Uri.decode(pair.substring(0, i)), Uri.decode(pair.substring(i + 1)));
                }
            }
        }
        return values;
    }

    /**
     * Parameters as an encoded "a=1&b=2" string.
     */
    public static String encodeParameters(WeiboParameters params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Both key and value are percent-encoded, and pairs appear in the order of
            // params.keySet().
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(params.get(key)));
        }
        return sb.toString();
    }
}
