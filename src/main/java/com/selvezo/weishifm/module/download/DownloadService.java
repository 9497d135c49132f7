/*
 * Background service that does the downloading for rows of the DownloadProvider table. Each start
 * runs scan, which starts one thread for every non-deleted pending or running row not already in
 * sRunning. Each thread runs download and then scans again, and scan stops the service once no
 * thread is left. download marks the row running, fetches the url with a Range request from
 * bytes_so_far and writes through a RandomAccessFile. It reports progress with updates guarded on
 * status running, so a pause, delete or restart from DownloadManager makes the next update match
 * nothing and ends the thread.
 */
package com.selvezo.weishifm.module.download;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务. 每次启动都扫描下载表, 为每个等待中(或中断了的)行开一个线程下载.
 * 线程只通过 ContentResolver 读写下载表; 暂停、删除等由下载线程在更新进度时发现并停下.
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	// 更新进度(并检查是否被暂停或删除)的最小间隔字节数
	private static final int PROGRESS_STEP = 16 * 1024;
	/**
	 * Connect and read timeouts in milliseconds; a stalled connection throws, and the row is
	 * marked failed.
	 */
	private static final int TIMEOUT = 20000;

	// 有下载线程的行 id; 整个进程共用, 保证每行只有一个线程
	private static final Set<Long> sRunning = new HashSet<Long>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		scan();
		// START_STICKY lets the system restart the service after the process is killed. The new
		// start rescans, and because running rows are included, a download cut off with the
		// process gets a new thread.
		return START_STICKY;
	}

	private void scan() {
		Cursor c = getContentResolver().query(DownloadProvider.CONTENT_URI,
				new String[] { DownloadManager.COLUMN_ID }, DownloadProvider.COLUMN_DELETED + "=0 AND (status="
						+ DownloadManager.STATUS_PENDING + " OR status=" + DownloadManager.STATUS_RUNNING + ")",
				null, null);
		if (c == null) {
			return;
		}
		// The whole loop and the empty check run under the same lock that finishing threads take,
		// so a thread's removal cannot interleave with this decision.
		synchronized (sRunning) {
			while (c.moveToNext()) {
				final long id = c.getLong(0);
				// add returns false for an id that already has a thread, so repeated scans never
				// put two threads on one row.
				if (sRunning.add(id)) {
					new Thread() {
						@Override
						public void run() {
							try {
								download(id);
							} finally {
								synchronized (sRunning) {
									// Removal is in finally, so an exception thrown out of
									// download cannot leave the id blocked from later scans.
									sRunning.remove(id);
								}
								// 线程停下时行可能已被继续下载, 再扫描一次
								scan();
							}
						}
					}.start();
				}
			}
			c.close();
			// The service stops only when no row has a thread. Each finishing thread's rescan
			// repeats this check, so the last one to end stops the service.
			if (sRunning.isEmpty()) {
				stopSelf();
			}
		}
	}

	/**
	 * Runs on a worker thread and writes every outcome back to the row. It returns quietly when
	 * the row no longer exists.
	 */
	private void download(long id) {
		String[] idArgs = { String.valueOf(id) };
		Cursor c = getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] {
				DownloadProvider.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI,
				DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR }, "_id=?", idArgs, null);
		if (c == null) {
			return;
		}
		if (!c.moveToFirst()) {
			c.close();
			return;
		}
		String url = c.getString(0);
		File file = new File(Uri.parse(c.getString(1)).getPath());
		long offset = c.getLong(2);
		c.close();

		// 开始前行可能已被暂停或删除
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
		// The guard makes this a claim: a row paused or deleted since the scan matches nothing,
		// and no request is made.
		if (getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=? AND (status="
				+ DownloadManager.STATUS_PENDING + " OR status=" + DownloadManager.STATUS_RUNNING + ")",
				idArgs) == 0) {
			return;
		}
		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		try {
			// 文件比记录的短(被删过)就从头下载
			if (offset > file.length()) {
				offset = 0;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Example: bytes_so_far 100000 with a file at least that long sends "Range:
			// bytes=100000-".
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = conn.getResponseCode();
			// A 200 answer means the server sent the whole file despite the range, so writing
			// restarts at byte 0. Any code other than 200 or 206 fails the row with the HTTP code
			// as the reason.
			if (code == HttpURLConnection.HTTP_OK) {
				offset = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				fail(id, code);
				return;
			}
			int length = conn.getContentLength();
			// The content length counts only the part being sent, so the offset is added: offset
			// 100000 plus 50000 bytes gives 150000. An unknown length gives -1.
			long total = length < 0 ? -1 : offset + length;
			file.getParentFile().mkdirs();
			out = new RandomAccessFile(file, "rw");
			// 暂停前写下的、未记进 bytes_so_far 的部分丢掉
			out.setLength(offset);
			out.seek(offset);
			long bytes = offset;
			values.clear();
			values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
			values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
			// If the row was paused, restarted or deleted in the meantime, the thread stops here
			// before reading the body.
			if (!updateRunning(id, values)) {
				stopped(id, file);
				return;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			long reported = bytes;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				bytes += n;
				// Progress is written at most once per 16 KB, and each write is also the check for
				// pause or delete. Up to 16 KB written after the last report is cut off by
				// setLength when the download resumes.
				if (bytes - reported >= PROGRESS_STEP) {
					reported = bytes;
					values.clear();
					values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
					if (!updateRunning(id, values)) {
						stopped(id, file);
						return;
					}
				}
			}
			// With a known total, a short body throws an IOException, which the catch below
			// records as a failure with reason 0.
			if (total >= 0 && bytes != total) {
				throw new IOException("connection closed at " + bytes + " of " + total);
			}
			values.clear();
			values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_SUCCESSFUL);
			// The final byte count replaces the total, which matters when the server gave no
			// length and the total was -1.
			values.put(DownloadManager.COLUMN_TOTAL_SIZE_BYTES, bytes);
			values.put(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, bytes);
			// 下完了就算成功, 即使刚被暂停; 行已被删除则删掉文件
			if (getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=?", idArgs) == 0) {
				file.delete();
			}
		} catch (Exception e) {
			Log.w(TAG, "download " + id + " failed", e);
			// Any exception, including timeouts, fails the row with reason 0. fail is guarded on
			// running, so a row paused meanwhile stays paused.
			fail(id, 0);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 只在行仍在下载中时更新; 返回 false 表示已被暂停(或暂停后又继续)、删除.
	 */
	private boolean updateRunning(long id, ContentValues values) {
		// Shared guard for the progress, total and failure updates: the row must have this _id and
		// status running.
		return getContentResolver().update(DownloadProvider.CONTENT_URI, values,
				"_id=? AND status=" + DownloadManager.STATUS_RUNNING, new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * 线程停下时: 行已被删除就删掉这个线程写的文件, 暂停的保留.
	 */
	private void stopped(long id, File file) {
		Cursor c = getContentResolver().query(DownloadProvider.CONTENT_URI,
				new String[] { DownloadManager.COLUMN_ID }, "_id=?", new String[] { String.valueOf(id) }, null);
		if (c != null) {
			// No row with this id means it was deleted. A paused row still exists and keeps its
			// partial file for resuming.
			if (c.getCount() == 0) {
				file.delete();
			}
			c.close();
		}
	}

	private void fail(long id, int reason) {
		ContentValues values = new ContentValues();
		values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_FAILED);
		values.put(DownloadManager.COLUMN_REASON, reason);
		// Uses the running guard, so a paused, restarted or deleted row is not marked failed.
		updateRunning(id, values);
	}
}
