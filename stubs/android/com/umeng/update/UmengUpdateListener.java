// Stand-in for the Umeng update SDK: receives the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

	/** state 0 有新版本，1 没有新版本，3 连不上服务器 */
	void onUpdateReturned(int state, UpdateResponse info);
}
