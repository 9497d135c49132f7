package com.selvezo.weishifm.module.share.sinaweibo;

import android.os.Bundle;

/**
 * User Authorization Interface
  *
 */
public interface WeiboDialogListener {

	/**
	 * 授权完成
	 */
	public void onComplete(Bundle values);
	
	/**
	 * 操作错误
	 */
	public void onError(DialogError error);
	
	/**
	 * 操作取消
	 */
	public void onCancel();
	
	/**
	 * Weibo some exception
	 */
	public void onWeiboException(WeiboException exception);
}
