/*
 * Copies a cached file to a local path on one background thread and reports the outcome through
 * CopyCallback.
 */
package com.selvezo.weishifm.module.download;

import android.os.Handler;

import com.selvezo.weishifm.module.cache.WsCacheUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CopyLoadedFile {

	private ExecutorService singleThreadExecutor;
	/**
	 * Bound to the constructing thread's Looper, which that thread must have; success callbacks
	 * are posted there.
	 */
	private final Handler handler = new Handler();

	public CopyLoadedFile() {
		this.singleThreadExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * 复制文件
	 * 
	 * @param cachePath
	 *            从当前路径复制
	 * @param localPath
	 *            复制到本地路径
	 */
	public void CopyFile(final String cachePath, final String localPath,
			final CopyCallback callback) {
		// 没有缓存文件直接返回失败
		if (!WsCacheUtil.exitFile(cachePath)) {
				// A missing source fails at once on the caller's thread, before anything is
				// queued.
				callback.copyFail();
			return;
		}
		// A single-thread executor runs copies one after another in submission order.
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					boolean result = WsCacheUtil.copyFile(cachePath, localPath);
					if (result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.deletFile();
							}
						});
					} else {
						// Failure callbacks, including thrown exceptions, run on the executor
						// thread, not through the handler.
						callback.copyFail();
					}
				} catch (Exception e) {
					callback.copyFail();
				}
			}
		});
	}

	/**
	 * 执行成功后,执行回调接口
	 */
	public interface CopyCallback {
		void deletFile();

		void copyFail();// 若复制失败
	}

}
