/*
 * Wraps Weibo sign-in and API calls around the shared Weibo object and the token entries kept in
 * SharePersistent. Authorize first drops a saved token older than six days. If no usable token
 * remains, it starts SinaWeiboAuthActivity with the authorize URL; otherwise it loads the saved
 * token into Weibo. Each requestFor method builds a WeiboParameters bundle and passes it, with a
 * URL, HTTP method and listener, to a new AsyncWeiboRunner. The parse methods turn the JSON
 * replies into WeiboDto values or a short URL. Every request except requestForToken reads the
 * current token from Weibo, so a token must be set first.
 */
package com.selvezo.weishifm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvezo.weishifm.module.dto.WeiboDto;
import com.selvezo.weishifm.module.share.sinaweibo.AccessToken;
import com.selvezo.weishifm.module.share.sinaweibo.AsyncWeiboRunner;
import com.selvezo.weishifm.module.share.sinaweibo.Weibo;
import com.selvezo.weishifm.module.share.sinaweibo.WeiboParameters;
import com.selvezo.weishifm.view.share.SinaWeiboAuthActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeibo {

    // //////////////// 应用信息
    public final static String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    public final static String CONSUMER_SECRET = "YOUR_WEIBO_APP_SECRET";
    public final static String SINAWEIBOSWTICHOPEN = "open";
    public final static String SINAWEIBOSWTICHCLOSE = "close";
    private static SinaWeibo mSinaWeiboInstance = null;
    /**
     * Passed to startActivityForResult in Authorize; the result handler must compare against this
     * same value.
     */
    public static final int REQUEST_CODE = 22222;
    /**
     * Matches the 144-hour limit in CleanSinaWeiBoOverTime, which uses its own literal rather than
     * this constant.
     */
    public static final int OVERTIMEDATE = 6;// 超过六天则令牌失效,单位Day
    /**
     * Given to Weibo as the redirect address for authorization and sent again as redirect_uri in
     * requestForToken. OAuth2 requires the two to match.
     */
    private String callbackUrl = "https://api.weibo.com/oauth2/default.html";

    public static synchronized SinaWeibo getInstance() {
        if (mSinaWeiboInstance == null) {
            mSinaWeiboInstance = new SinaWeibo();
        }
        return mSinaWeiboInstance;
    }

    /**
     * 验证新浪微博
     *
     * @param context
     * @param mWeibo
     */
    public void SinaWeiboAuth(Activity context, Weibo mWeibo) {

        // The passed mWeibo is replaced by the shared instance, so the caller's argument has no
        // effect on which object is configured.
        mWeibo = Weibo.getInstance();
        mWeibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);

        // Oauth2.0
        mWeibo.setRedirectUrl(callbackUrl);
        mWeibo.authorize(context);

    }

    /**
     * 清理超过时间的新浪微博令牌
     *
     * @param context
     */
    public static void CleanSinaWeiBoOverTime(Context context) {
        // Runs only when a token is stored. If the token is non-empty but
        // SINA_WEIBO_GET_TOKEN_TIME is empty or non-numeric, Long.valueOf throws
        // NumberFormatException, which this method does not catch.
        if (!"".equals((SharePersistent.getInstance().get(context,
                SharePersistent.SINA_WEIBO_ACCESS_TOKEN)))) {
            long timestamp = System.currentTimeMillis();
            long sinaweibo_update_time = Long.valueOf(SharePersistent
                    .getInstance().get(context,
                            SharePersistent.SINA_WEIBO_GET_TOKEN_TIME));
            // Milliseconds since the token time was saved; negative if the saved time is ahead of
            // the current clock.
            long update_time = timestamp - sinaweibo_update_time;

            // 1000 * 60 * 60 * 144 = 518,400,000 ms (six days), which fits in int arithmetic. A
            // token saved 7 days ago gives 604,800,000, fails both tests and is cleared. A token
            // saved 2 days ago is kept.
            if (update_time <= 1000 * 60 * 60 * 144 || update_time <= 0) {// 6天
            } else {
                // 清空令牌
                SharePersistent.getInstance().put(context,
                        SharePersistent.SINA_WEIBO_ACCESS_TOKEN, "");
                SharePersistent.getInstance().put(context,
                        SharePersistent.SINA_WEIBO_EXPIRES_IN, "");
            }

        }

    }

    /**
     * 解除验证
     *
     * @param context
     */
    public static void UnAuthorize(Context context) {
        // Clears the token and expiry but leaves the token time and any token already loaded into
        // the Weibo object.
        SharePersistent.getInstance().put(context,
                SharePersistent.SINA_WEIBO_ACCESS_TOKEN, "");
        SharePersistent.getInstance().put(context,
                SharePersistent.SINA_WEIBO_EXPIRES_IN, "");

    }

    /**
     * 是否鉴权
     *
     * @param context
     * @return
     */

    public boolean isWeiboAvailable(Context context) {
        // Because the purge runs first, a stale token counts as absent here. The method returns
        // true only when both token and expiry are non-empty.
        CleanSinaWeiBoOverTime(context);
        String Weibotoken = SharePersistent.getInstance().get(
                context, SharePersistent.SINA_WEIBO_ACCESS_TOKEN);
        String WeiboExpires_in = SharePersistent.getInstance().get(
                context, SharePersistent.SINA_WEIBO_EXPIRES_IN);
        if ("".equals(Weibotoken) || Weibotoken == null) {
            return false;
        } else {
            if ("".equals(WeiboExpires_in) || WeiboExpires_in == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 缓存令牌
     *
     * @param weiboToken
     */
    public void CacheToken(Bundle weiboToken) {
        // Loads the token into the Weibo object only; nothing is written to SharePersistent, so
        // isWeiboAvailable will not see it. Missing Bundle keys give null values, which are passed
        // on as they are.
        String Token = weiboToken.getString("access_token");
        String weiboExpiresIn = weiboToken.getString("expires_in");
        AccessToken accessToken = new AccessToken(Token, CONSUMER_SECRET);
        accessToken.setExpiresIn(weiboExpiresIn);
        Weibo.getInstance().setAccessToken(accessToken);
    }

    /**
     * 验证
     *
     * @param context
     */
    public void AuthFromSharePeristent(Activity context) {

        Weibo mWeibo = Weibo.getInstance();

        // SinaWeiboAuth runs on every call, reconfiguring the client and calling authorize before
        // the saved token is read.
        SinaWeiboAuth(context, mWeibo);
        String Token = SharePersistent.getInstance().get(context,
                SharePersistent.SINA_WEIBO_ACCESS_TOKEN);
        String WeiboExpires_in = SharePersistent.getInstance().get(
                context, SharePersistent.SINA_WEIBO_EXPIRES_IN);
        // If either value is empty, nothing is set and the Weibo object keeps whatever token it
        // already had.
        if ("".equals(Token) || Token == null) {

        } else {
            if ("".equals(WeiboExpires_in) || WeiboExpires_in == null) {

            } else {
                AccessToken accessToken = new AccessToken(Token,
                        CONSUMER_SECRET);
                accessToken.setExpiresIn(WeiboExpires_in);
                Weibo.getInstance().setAccessToken(accessToken);
            }
        }
    }
    
	/**
	 * 本地无有效令牌时进入web授权，否则使用本地保存的令牌
	 *
	 * @param activity
	 * @return
	 */
	public boolean Authorize(Activity activity) {
		boolean isAuth;
		// False means web sign-in was started and its outcome comes back through the activity
		// result with REQUEST_CODE. True means the saved token is now loaded into Weibo.
		if (!isWeiboAvailable(activity)) {
			Weibo sinaWeibo = Weibo.getInstance();
			getInstance().SinaWeiboAuth(activity, sinaWeibo);
			// uriString is read after SinaWeiboAuth has set the key, secret and redirect address
			// on this same Weibo object.
			String authUrl = sinaWeibo.uriString;
			Intent i = new Intent(activity, SinaWeiboAuthActivity.class);
			i.putExtra("url", authUrl);
			activity.startActivityForResult(i, REQUEST_CODE);
			isAuth = false;
		} else {
			SinaWeibo.getInstance().AuthFromSharePeristent(activity);
			isAuth = true;
		}
		return isAuth;
	}

    /**
     * 根据令牌获取用户Uid
     *
     * @param context
     * @param listener
     */
    public void requestForUid(final Context context,
                              AsyncWeiboRunner.RequestListener listener) {
        Weibo sinaweibo = Weibo.getInstance();
        // A new AccessToken built from the current token and secret replaces the existing one, so
        // getAccessToken() must already return a token here.
        AccessToken token = new AccessToken(
                sinaweibo.getAccessToken().getToken(), sinaweibo
                .getAccessToken().getSecret());
        sinaweibo.setAccessToken(token);
        // source carries the app key and access_token carries the current token. getUid can parse
        // the uid from the reply.
        final WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", Weibo.getAppKey());
        bundle.add("access_token", sinaweibo.getAccessToken().getToken());
        String url = Weibo.SERVER + "account/get_uid.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(sinaweibo);
        weiboRunner.request(context, url, bundle, "GET", listener);
    }

    /**
     * 根据令牌与UID 获取用户 信息
     *
     * @param context
     * @param listener
     */
    public void requestForUserInfo(final Context context, String UID,
                                   AsyncWeiboRunner.RequestListener listener) {
        Weibo sinaweibo = Weibo.getInstance();
        AccessToken token = new AccessToken(
                sinaweibo.getAccessToken().getToken(), sinaweibo
                .getAccessToken().getSecret());
        sinaweibo.setAccessToken(token);
        final WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", Weibo.getAppKey());
        bundle.add("access_token", sinaweibo.getAccessToken().getToken());
        // Expects a uid such as the one getUid reads from a requestForUid reply; getUserInfo
        // parses the response.
        bundle.add("uid", UID);
        String url = Weibo.SERVER + "users/show.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(sinaweibo);
        weiboRunner.request(context, url, bundle, "GET", listener);
    }

    /**
     * 发送带有图片的微博
     *
     * @param context
     * @param pic     图片
     * @param text    文字内容
     * @param lon     经度
     * @param lat     纬度
     * @param listener
     */
    public void requestForUpload(final Context context, String pic,
                                String text, String lon, String lat, AsyncWeiboRunner.RequestListener listener) {
        Weibo sinaweibo = Weibo.getInstance();
        AccessToken token = new AccessToken(
                sinaweibo.getAccessToken().getToken(), sinaweibo
                .getAccessToken().getSecret());
        sinaweibo.setAccessToken(token);
        final WeiboParameters bundle = new WeiboParameters();
        // No access_token parameter is added here. status is always sent, while pic, lon and lat
        // are added only when non-empty; for example, lon "116.4" with an empty lat sends lon
        // alone.
        bundle.add("source", Weibo.getAppKey());
        bundle.add("status", text);
        if (!TextUtils.isEmpty(pic)) {
            bundle.add("pic", pic);
        }
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }
        String url = Weibo.SERVER + "statuses/upload.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(sinaweibo);
        weiboRunner.request(context, url, bundle, "POST", listener);
    }


    /**
     * 发送不带有图片的微薄内容（文字，经度，纬度）
     *
     * @param context
     * @param text
     * @param lon
     * @param lat
     * @param listener
     */
    public void requestForUpdate(final Context context, String text,
                                String lon, String lat, AsyncWeiboRunner.RequestListener listener) {
        Weibo sinaWeibo = Weibo.getInstance();
        AccessToken token = new AccessToken(sinaWeibo.getAccessToken().getToken(),
                sinaWeibo.getAccessToken().getSecret());
        sinaWeibo.setAccessToken(token);
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("source", Weibo.getAppKey());
        bundle.add("status", text);
        if (!TextUtils.isEmpty(lon)) {
            bundle.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.add("lat", lat);
        }
        String url = Weibo.SERVER + "statuses/update.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(sinaWeibo);
        weiboRunner.request(context, url, bundle, "POST", listener);
    }
    
    public void requestForShorten(final Context context, String longUrl,
            AsyncWeiboRunner.RequestListener listener) {
		Weibo sinaweibo = Weibo.getInstance();
		AccessToken token = new AccessToken(sinaweibo.getAccessToken()
				.getToken(), sinaweibo.getAccessToken().getSecret());
		sinaweibo.setAccessToken(token);
		final WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.getAppKey());
		bundle.add("access_token", sinaweibo.getAccessToken().getToken());
		// The long URL goes in url_long; getShortUrl extracts the result from the reply.
		bundle.add("url_long", longUrl);
		String url = Weibo.SERVER + "short_url/shorten.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(sinaweibo);
		weiboRunner.request(context, url, bundle, "GET", listener);
	}

    /**
     * Takes url_short from the first entry of the urls array. Malformed JSON, an empty array or a
     * missing field raises JSONException, and the method returns an empty string.
     */
    public static String getShortUrl(String response) {
        String result = "";
        try {
            JSONObject json = new JSONObject(response);
            JSONArray urls = json.getJSONArray("urls");
            JSONObject url = urls.getJSONObject(0);
            result = url.getString("url_short");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 解析用户Uid
     *
     * @param response
     */
    public WeiboDto getUid(String response, WeiboDto user) {
        // Sets uid on the given user and returns that same object; if parsing fails, the user is
        // returned unchanged.
        try {
            JSONObject json = new JSONObject(response);
            String uid = json.getString("uid");
            user.setUid(uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 解析用户信息
     *
     * @param response
     */
    public WeiboDto getUserInfo(String response, WeiboDto user) {
        try {
            // Fields are set in order, so if avatar_large is missing, the nickname and small image
            // are already set when the exception stops parsing.
            JSONObject json = new JSONObject(response);
            user.setNickName(json.getString("screen_name"));
            user.setImageUrl(json.getString("profile_image_url"));
            user.setImageLargeUrl(json.getString("avatar_large"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 根据授权码获取令牌
     */
    public void requestForToken(Context context, String code, AsyncWeiboRunner.RequestListener listener) {
        Weibo sinaweibo = Weibo.getInstance();

        // Authorization-code exchange: client_id and client_secret come from Weibo's configured
        // app key and secret, and redirect_uri must equal the one used when authorizing.
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("client_id", Weibo.getAppKey());
        bundle.add("client_secret", Weibo.getAppSecret());
        bundle.add("grant_type", "authorization_code");
        bundle.add("code", code);
        bundle.add("redirect_uri", callbackUrl);

        String url = Weibo.URL_OAUTH2_ACCESS_TOKEN;
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(sinaweibo);
        weiboRunner.request(context, url, bundle, "POST", listener);
    }

    /**
     * 令牌
     *
     * @param JSONString
     * @return
     */
    public static WeiboDto tokenParse(String JSONString) {
        // Starts from an empty WeiboDto, so any failure, including one inside
        // JsonAPI.jsonToObject, still returns a non-null object.
        WeiboDto user = new WeiboDto();
        try {
            JSONObject jObj = new JSONObject(JSONString);
            user = JsonAPI.jsonToObject(WeiboDto.class, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
