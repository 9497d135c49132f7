/*
 * Stores and reads app settings as key/value pairs in one private SharedPreferences file named by
 * FILE_NAME, through a single shared helper. Each put method opens that file from the given
 * Context, edits one key and writes it with commit(), which blocks until the write finishes and
 * reports success. Each get method returns the stored value or a default. The String constants are
 * the key names callers pass in, so two constants with the same text address the same entry.
 */
package com.selvezo.weishifm.utils;

import android.content.Context;

public class SharePersistent {
    /**
     * The helper carries no data of its own; every call goes straight to the preferences file, so
     * any instance behaves the same.
     */
    private static SharePersistent instance;
    // app内部保存配置文件的name值（所有涉及到本地保存的都保存在这个里面，相同的值可覆盖）
    private static final String FILE_NAME = "UMESSAGE_APP";

    public static final String RECOMMEND_PROMPT_SHOW = "recommend_prompt_show";//促销广告
    /** lbs定位参数 */
    public static final String KEY_LBS_LAT = "lat";
    public static final String KEY_LBS_LON = "lon";

    public static final String REBATE_LBS_LAT = "rebate_lat";
    public static final String REBATE_LBS_LON = "rebate_lon";
    
    /** 更新提示 */
    public static final String KEY_UPDATE_YES_OR_ON = "update";
    //促销模块
    public static final String HOME_PROMPT_SHOW = "home_prompt_show";
    public static final String EVALUATE_PROMPT_SHOW = "evaluate_prompt_show";
    /**  版本         */ 
    public static final String CURRENT_VERSION ="current_version";

    public static final String KEY_NEW_HOTEL = "酒店预订";
    public static final String KEY_NEW_FLIGHT = "航班预订";
    public static final String KEY_NEW_COUPON = "优惠折扣";

    /** 图片展示网络开关*/
    public static final String PICTURE_SHOW_G_NET_SWITCH = "on";

   /** 会员手机号*/
    public static final String KEY_MEMBER_PHONE = "member_phone";
    /**  会员用户名*/
    public static final String KEY_MEMBER_MNAME = "member_mname";

    /** 商城城市列表数据*/
    public static final String MALL_CITY_DATA = "mall_city_data";
    public static final String MALL_CITY_SELECT_ITEM = "mall_city_select_item";
    public static final String MALL_CITY_PROMPT_SHOW = "mall_city";
    
    public static final String DYNAMIC_FLAG_MALL_ADDRESS = "dynamic_mall_address";
    /**
     * Has the same text, "dynamic_mall", as DYNAMIC_FLAG_MALL, so both constants read and write
     * one stored entry.
     */
    public static final String DYNAMIC_FLAG_MALL_CITY = "dynamic_mall";

    /** 我的代码*/
    public static final String KEY_MY_DCODE = "key_my_decode";
    /** 我的城市*/
    public static final String MY_CITY = "my_city";
    /** 我的城市Id*/
    public static final String MY_CITY_ID = "my_city_id";
    /** 会员邮箱*/
    public static final String KEY_MEMBER_EMAIL = "member_email";
    public static final String KEY_MEMBER_PW = "member_pw";
    /** 会员ID*/
    public static final String KEY_MEMBER_ID = "member_memberid";
    /** 会员积分*/
    public static final String KEY_MEMBER_POINT = "member_point";
    /**  会员用户登录密码*/
    public static final String KEY_MEMBER_PASSWORD = "member_password";
    /**  会员用户登录类型*/
    public static final String KEY_MEMBER_USER_TYPE = "member_user_type";
    public static final String KEY_MEMBER_LAST_ACCOUNT = "last_account";
    public static final String KEY_MEMBER_EVENT = "key_member_event";
    public static final String KEY_MEMBER_EVENT_LUCKY = "key_member_event_lucky";
    public static final String KEY_MEMBER_EVENT_POINT = "key_member_event_point";
    
    public static final String DYNAMIC_FLAG_HOT_CITY = "dynamic_hot";
    public static final String DYNAMIC_FLAG_TRAIN_CITY = "dynamic_train";
    public static final String DYNAMIC_FLAG_FLIGHT_CITY = "dynamic_flight";
    public static final String DYNAMIC_FLAG_LIFE_CITY = "dynamic_life";
    public static final String DYNAMIC_FLAG_HOTEL_CITY = "dynamic_hotel";
    public static final String DYNAMIC_FLAG_COUPON = "dynamic_coupon";
    public static final String DYNAMIC_FLAG_EVENT = "dynamic_event";
    /**
     * Same key text as DYNAMIC_FLAG_MALL_CITY; the two share one entry.
     */
    public static final String DYNAMIC_FLAG_MALL = "dynamic_mall";
    
    /** 推送*/
    public static final String PUSH_SWITCH = "switch";
    public static final String PUSH_USER_ID = "user_id";
    public static final String PUSH_CHANNEL_ID = "channel_id";

    public static final String EXAMPLE = "example";

    public static final String MOBILE_PATTERN = "mobile_pattern";

    /** 历史城市*/
    public static final String KEY_CITY_HISTORY = "history";
    /**
     * The private constructor makes callers use getInstance.
     */
    private SharePersistent() {
    }

    /**
     * Creates the helper on the first call without locking. Because it holds no data, every
     * instance reads and writes the same file.
     */
    public static SharePersistent getInstance() {
        if (instance == null) {
            instance = new SharePersistent();
        }
        return instance;
    }

    /**
     * Writes synchronously via commit() and returns its success flag. Under the SharedPreferences
     * contract, putting a null value removes the key.
     */
    public boolean put(Context ctx, String key, String value) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /**
     * Returns an empty string, not null, when the key is absent. If the key was stored as another
     * type, getString throws ClassCastException.
     */
    public String get(Context ctx, String key) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }
    /**
     * Does the same lookup as get with a caller-chosen default. For example, getString(ctx,
     * MY_CITY, null) lets a caller tell a missing city from an empty one.
     */
    public String getString(Context ctx, String key,String def) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, def);
    }
    public boolean putLong(Context ctx, String key, long value) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putLong(key, value).commit();
    }
    
    /**
     * Returns def only when the key is absent. A value stored as a String under the same key, as
     * put does, is not parsed and makes getLong throw ClassCastException.
     */
    public long getLong(Context ctx, String key,long def) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getLong(key, def);
    }

    public boolean putInt(Context ctx, String key, int value) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }
    
    public int getInt(Context ctx, String key,int def) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getInt(key, def);
    }
    
    public boolean putFloat(Context ctx, String key, float value) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putFloat(key, value).commit();
    }
    
    public float getFloat(Context ctx, String key,float def) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getFloat(key, def);
    }
    
    public boolean putBoolean(Context ctx, String key, boolean value) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }
    
    public boolean getBoolean(Context ctx, String key,boolean def) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }
    /**
     * Deletes one key, commits at once and returns the commit result.
     */
    public boolean remore(Context ctx, String key) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
    /**
     * Does the same write as put but drops the commit result, so callers cannot tell whether the
     * value reached storage.
     */
    public void  putString(Context ctx, String key, String value) {
        ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
    public static final String WEATHER_UPDATE_TIME = "weather_update_time";
    public static final String CHECH_UPDATE = "chech_update";
    public static final String CHECH_UPDATE_TIME = "chech_update_time";

    // 新浪微博分享
    public static final String SINA_WEIBO_ACCESS_TOKEN = "sina_weibo_token";
    public static final String SINA_WEIBO_UID = "sina_weibo_uid";
    /**
     * Stored as a string. SinaWeibo treats an empty value as no valid authorization, even when a
     * token is present.
     */
    public static final String SINA_WEIBO_EXPIRES_IN = "sina_weibo_expires_in";
    /**
     * SinaWeibo reads this entry with get and parses it with Long.valueOf. Whenever an access
     * token is stored, it must hold epoch milliseconds as decimal text.
     */
    public static final String SINA_WEIBO_GET_TOKEN_TIME = "sina_weibo_get_token_time";
    public static final String SINA_WEIBO_SWITCH = "sina_weibo_switch";

    public static final String CHOICENESS_BOOL_FIRST = "choiceness_bool_first";

    public static final String CHOICENESS_CITY_NAME = "choiceness_city_name";
    public static final String CHOICENESS_CITY_ID ="choiceness_city_id";
    public static final String CHOICENESS_CHANGE_CITY_ID = "choiceness_change_city_id";

    /**
     * 启动广告图片相关
     */
    public static final String DYNAMIC_FLAG_LAUNCH_IMG_SECOND = "dynamic_launch_img_second";
    /**
     *广告地址
     */
    public static final String DYNAMIC_FLAG_LAUNCH_IMG = "dynamic_launch_img";
    
    /**  更新时间*/
    public static final String DYNAMIC_FLAG_LAUNCH_IMG_UPDATE_TIME = "dynamic_launch_img_update_time";
    /**  过期时间*/
    public static final String DYNAMIC_FLAG_LAUNCH_IMG_EXPIRED = "dynamic_launch_img_expired";
    /**  名字*/
    public static final String DYNAMIC_FLAG_LAUNCH_IMG_NAME = "dynamic_launch_img_name";
    
}
