/*
 * Login helpers kept in static methods. They read and clear member fields through SharePersistent,
 * derive a login status from them, and check input with fixed regular expressions.
 * isLoginAndCheckBuilding maps the stored member id, user type, phone and email to one of the
 * LOGIN_STATUS constants. setLogout blanks the member keys and calls SinaWeibo.UnAuthorize. The
 * contact-grouping list is one static ArrayList shared by every caller.
 */
package com.selvezo.weishifm.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <strong>登陆页面帮助类</strong>
 */
public class LoginTool {

	/**
	 * Stored member_user_type values: "1" matches phone accounts here, "2" is the email type
	 * tested inline, and "3" the one setWeiboLogout clears.
	 */
	public static final String MOBEL_TYPE = "1";
	public static final String OTHER_TYPE = "3";
	public static final int LOGIN_STATUS_NOT_LOGIN = 0;
	public static final int LOGIN_STATUS_LOGIN_PHONE = 1;
	public static final int LOGIN_STATUS_LOGIN_EMAIL_BIND = 2;
	public static final int LOGIN_STATUS_LOGIN_EMAIL_NO_BIND = 3;
	public static final int LOGIN_FOR_SENDSMS = 1;
	public static final int LOGIN_FOR_RECOMMEND = 2;
	private static final String IS_PHONE = "^(\\+86|86)?1[0-9]{10}";
	private static Pattern pattern;
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;// 通讯录人名
	private static final int PHONES_NUMBER_INDEX = 1;// 通讯录电话号码
	private static final int PHONES_SORTKEY_INDEX = 2;// 通讯录排序键

	public static enum LoginFor {
		NORMAL, SENDSMS
	}

	// 判断是否登陆功能
	public static boolean isLogin(Context con) {
		SharePersistent prefsPrivate = SharePersistent.getInstance();
		String memberid = prefsPrivate.get(con, "member_memberid");
		// Logged in means any stored member id other than "".
		return "".equals(memberid) ? false : true;
	}

	// 是否登录
	public static int isLoginAndCheckBuilding(Context con) {
		int loginStatus = LOGIN_STATUS_NOT_LOGIN;
		SharePersistent prefsPrivate = SharePersistent.getInstance();
		String mememberId = prefsPrivate.get(con, "member_memberid");
		String pone = prefsPrivate.get(con, "member_phone");
		String email = prefsPrivate.get(con, "member_email");
		String loginType = prefsPrivate.get(con, "member_user_type");
		if (mememberId.equals("") || loginType.equals("")) {
			loginStatus = LOGIN_STATUS_NOT_LOGIN;
		} else if (loginType.equals(MOBEL_TYPE) && !pone.equals("")) {
			loginStatus = LOGIN_STATUS_LOGIN_PHONE;
		} else if (loginType.equals("2") && !email.equals("")) {
			if (!pone.equals("")) {
				loginStatus = LOGIN_STATUS_LOGIN_EMAIL_BIND;// 绑定手机号
			} else {
				loginStatus = LOGIN_STATUS_LOGIN_EMAIL_NO_BIND;// 未绑定手机号
			}

		}
		return loginStatus;
	}

	public static void setLogout(Context mContext) {
		SharePersistent.getInstance().put(mContext, "member_memberid", "");
		SharePersistent.getInstance().put(mContext, "member_phone", "");
		SharePersistent.getInstance().put(mContext, "member_mname", "");
		SharePersistent.getInstance().put(mContext, "member_email", "");
		SharePersistent.getInstance().put(mContext, "key_member_event", "");// 大奖活动
		SharePersistent.getInstance().put(mContext, "key_member_event_point", "");// 积分赠送
		SharePersistent.getInstance().put(mContext, "key_member_event_lucky", "");
		SharePersistent.getInstance().put(mContext, "member_user_type", "");
		SharePersistent.getInstance().put(mContext, "member_point", "");
		SharePersistent.getInstance().put(mContext, "member_pw", "");
		SinaWeibo.UnAuthorize(mContext);// 注销微博用户信息信息
	}

	/**
	 * Clears only phone, member id, weibo uid and name, and only when the stored user type is
	 * OTHER_TYPE; other keys such as member_user_type are left as they are.
	 */
	public static void setWeiboLogout(Context con) {
		if (OTHER_TYPE.equals(SharePersistent.getInstance().get(con,
				"member_user_type"))) {
			SharePersistent.getInstance().put(con, "member_phone", "");
			SharePersistent.getInstance().put(con, "member_memberid", "");
			SharePersistent.getInstance().put(con, "sina_weibo_uid", "");
			SharePersistent.getInstance().put(con, "member_mname", "");
		}
	}

	/**
	 * Checks only that the text is non-blank and at least 11 characters long; "abcdefghijk"
	 * passes.
	 */
	public static boolean isTel(String str) {
		if (str != null && !str.trim().equals("") && str.length() >= 11) {
			return true;
		}
		return false;
	}

	/**
	 * A non-blank stored "mobile_pattern" replaces the built-in YIDONG pattern. matches() requires
	 * the whole string to fit the pattern.
	 */
	public static boolean isYiDo(String str, Context con) {
		String yidongstr = YIDONG;
		String mobelstr = SharePersistent.getInstance().get(con,
				"mobile_pattern");
		if (!LoginTool.isEmpty(mobelstr)) {
			yidongstr = mobelstr;
		}
		Pattern p = Pattern.compile(yidongstr);
		Matcher m = p.matcher(str);
		return m.matches();

	}

	/**
	 * Whitespace-only text counts as empty.
	 */
	public static boolean isEmpty(String str) {
		return (str == null || "".equals(str.trim())) ? true : false;
	}

	/**
	 * Only the trimmed length is checked, so any six characters pass.
	 */
	public static boolean isAuthCode(String str) {
		if (str != null && str.trim().length() >= 6) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts 6 to 30 letters, digits or underscores, with nothing else in the string.
	 */
	public static boolean isPassword(String str) {
		Pattern p = Pattern.compile(PASSWORD);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Nested classes form a union: 1 to 30 characters, each a letter, digit, underscore, hyphen or
	 * in the given Unicode range.
	 */
	public static boolean isNickname(String str) {
		Pattern p = Pattern.compile(NICKNAME1);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static boolean isEmail(String str) {
		Pattern p = Pattern.compile(EMAIL);
		Matcher m = p.matcher(str);
		return m.matches();

	}

	private static String EMAIL = "^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";
	private static String PASSWORD = "^[A-Za-z0-9_]{6,30}";
	private static String TELNUM = "^(\\+86|86)?1[?:3|4|8][0-9]{9}|^(\\+86|86)?15[[0-9]&&[^4]][0-9]{8}";
	private static String YIDONG = "^(\\+86|86)?13[4-9][0-9]{8}|^(\\+86|86)?15[[0-2][7-9]][0-9]{8}|^(\\+86|86)?18[[2-5][7-8]][0-9]{8}|^(\\+86|86)?147[0-9]{8}";
	private static String NICKNAME1 = "^[[a-zA-Z][0-9_-][\u4e00-\u9fa5]]{1,30}";

	/**
	 * 截取电话号码 截取前请判断好是否是电话号码
	 */
	public static String splitNum(String strNum) {
		// Requires at least two characters, and at least three unless it starts with "86".
		// "8613800000000" loses two characters. "+8613800000000" fails the first test because "+8"
		// is not "86", so it loses three.
		if ("86".equals(strNum.substring(0, 2))) {
			strNum = strNum.substring(2);
		} else if ("+86".equals(strNum.substring(0, 3))) {
			strNum = strNum.substring(3);
		}
		return strNum;
	}

	/*
	 * 通讯录分组
	 */
	private static String[] PHONES_PROJECTION = new String[] {
			"display_name", "data1" };
	/**
	 * One static list shared by all callers; setNewList replaces the reference rather than copying
	 * entries.
	 */
	private static ArrayList<HashMap<String, String>> newList = new ArrayList<HashMap<String, String>>();

	public static ArrayList<HashMap<String, String>> getNewList() {
		return newList;
	}

	public static void setNewList(ArrayList<HashMap<String, String>> newList) {
		LoginTool.newList = newList;
	}

	@SuppressLint("DefaultLocale")
	public static String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式,判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * 判断一个字符串是不是手机号码
	 */
	private static boolean isPhoneNum(final String str) {
		// Assigns the shared static pattern field on every call. The pattern allows an optional
		// +86 or 86 prefix before 1 and ten more digits.
		pattern = Pattern.compile(IS_PHONE);
		Matcher m = pattern.matcher(str);

		return m.matches();
	}
}
