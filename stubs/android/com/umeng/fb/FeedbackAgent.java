// Stand-in for the Umeng feedback SDK: takes feedback requests and counts them, opening no screen.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	private static int sConversations;

	public FeedbackAgent(Context context) {
	}

	/** 同步回复：没有服务，不做事 */
	public void sync() {
	}

	public void startFeedbackActivity() {
		sConversations++;
	}

	/** 已开始的反馈会话数 */
	public static int getConversationCount() {
		return sConversations;
	}
}
