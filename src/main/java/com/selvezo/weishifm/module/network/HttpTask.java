package com.selvezo.weishifm.module.network;

import android.content.Context;

import com.selvezo.weishifm.module.cache.WsCacheManager;
import com.selvezo.weishifm.utils.Session;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class HttpTask {
    private static final String mManSetUrl = serverUrl("http://203.0.113.10/fm/config.json");
    private static String mLiveUrl = serverUrl("http://203.0.113.10/fm/living/index.json");

    /**
     * The setting "weishifm.server" (a system property, host:port) points the fixed server
     * addresses the code names at another server; unset, the address stays as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("weishifm.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://(203\\.0\\.113\\.\\d+(:\\d+)?|api\\.weibo\\.com)", "http://" + server);
    }
    
    private Session mSession;
    private Context mContext;
    private FinalHttp mFhttp;
    private String TAG = "HttpTask";
    /**
     * Both responses are written to files in the MAIN_SET_JSON cache directory instead of being
     * returned in memory.
     */
    private String mMainFilePath = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON) + "/main_set.json";
    private String mIndexFilePath = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON) + "/index.json";
    private String rootpageUrl;
    public HttpTask(Context context){
        mFhttp = new FinalHttp();
        mContext = context;
        mSession = Session.getInstence(context);
    }
    public void startMainSetReq(AjaxCallBack req) {
        mFhttp.download(mManSetUrl, mMainFilePath, req);
    }
    public void startIndexReq(AjaxCallBack req) {
        rootpageUrl = mSession.getRootpageUrl();
        // The root page host is rewritten to the IP address before downloading. A null root page
        // URL from the session throws here.
        rootpageUrl = serverUrl(rootpageUrl.replace("www.fmradio.example", "203.0.113.10"));
        mFhttp.download(rootpageUrl, mIndexFilePath, req);
    }


    public void reqLiveData(AjaxCallBack req) {
        // Returned in memory through the callback, not cached to a file.
        mFhttp.get(mLiveUrl, req);
    }
    public void reqData(String url,AjaxCallBack req){
        mFhttp.get(url, req);
    }

}
