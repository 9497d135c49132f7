// Stand-in for afinal's AjaxCallBack: the answer of a FinalHttp request, delivered on the main thread.
package net.tsz.afinal.http;

/**
 * Lacks afinal's onLoading progress callback.
 */
public abstract class AjaxCallBack<T> {

	/** 请求开始，先于其它回调 */
	public void onStart() {
	}

	/** get 得到响应正文，download 得到写好的文件 */
	public void onSuccess(T t) {
	}

	/** errorNo 为 HTTP 状态码，其它错误为 0 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
