// Stand-in for the Tencent Weibo service (a sign-in and sharing service not rebuilt here): it takes posts and keeps them in memory.
package com.tencent.weibo;

import java.util.ArrayList;
import java.util.List;

public class TencentWeibo {

	private static final List<String> sPosts = new ArrayList<String>();

	/**
	 * Posts a text as the signed-in user; an empty text or a repeat of an earlier post is refused,
	 * as the service refuses repeated content.
	 */
	public static synchronized boolean post(String text) {
		if (text == null || text.length() == 0 || sPosts.contains(text)) {
			return false;
		}
		sPosts.add(text);
		return true;
	}

	/**
	 * What has been posted, oldest first.
	 */
	public static synchronized List<String> posts() {
		return new ArrayList<String>(sPosts);
	}
}
