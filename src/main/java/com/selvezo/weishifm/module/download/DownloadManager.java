/*
 * Client side of the download module. It turns requests and user actions into inserts and updates
 * of the DownloadProvider table through a ContentResolver, and DownloadService does the network
 * work. enqueue inserts a row that starts as pending through the column defaults. Pause, resume,
 * restart, remove and markRowDeleted each change rows through a selection, and the first three
 * guard it on status, so a call on a row in the wrong state matches nothing and does nothing.
 * Query and the notification and visibility setters hold no state and only return their receiver.
 */
package com.selvezo.weishifm.module.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 下载管理: 把下载请求写进 DownloadProvider, 由 DownloadService 真正下载.
 */
public class DownloadManager {

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_LOCAL_URI = "local_uri";

	/**
	 * The status values are distinct powers of two, but selections here and in DownloadService
	 * compare them only by equality.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	/**
	 * Projection of every query, so column index 0 of a returned cursor is always _id.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, COLUMN_TITLE, COLUMN_STATUS, COLUMN_REASON,
			COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_LOCAL_URI };

	private final ContentResolver mResolver;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
	}

	/**
	 * 下载表是本应用私有的, 所有行都属于本应用, 无需切换.
	 */
	public void setAccessAllDownloads(boolean accessAllDownloads) {
	}

	/**
	 * No status is put here, so the table default makes the new row pending, and the provider's
	 * insert then starts DownloadService. The returned id is the key that pause, resume, restart,
	 * remove and markRowDeleted take.
	 */
	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_URI, request.mUri.toString());
		values.put(COLUMN_TITLE, request.mTitle);
		values.put(COLUMN_LOCAL_URI, Uri.fromFile(request.mDestination).toString());
		return ContentUris.parseId(mResolver.insert(DownloadProvider.CONTENT_URI, values));
	}

	/**
	 * 按加入顺序返回未删除的行, Cursor 随下载进度刷新.
	 */
	public Cursor query(Query query) {
		// Ordering by _id gives insertion order, because _id is an AUTOINCREMENT key.
		return mResolver.query(DownloadProvider.CONTENT_URI, COLUMNS,
				DownloadProvider.COLUMN_DELETED + "=0", null, COLUMN_ID);
	}

	/**
	 * 暂停等待中或正在下载的任务, 下载线程在下次更新进度时停下.
	 */
	public void pauseDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PAUSED);
		values.put(COLUMN_REASON, 0);
		// Only pending or running rows match, so pausing a finished or already paused task changes
		// nothing. The download thread notices the pause when its next status-guarded progress
		// update matches no row.
		mResolver.update(DownloadProvider.CONTENT_URI, values, "_id=? AND (status=" + STATUS_PENDING
				+ " OR status=" + STATUS_RUNNING + ")", new String[] { String.valueOf(id) });
	}

	/**
	 * 继续已暂停的任务, 从已下载的字节处接着下载.
	 */
	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PENDING);
		// Setting status back to pending makes the provider start the service. bytes_so_far is
		// kept, so the download continues with a Range request from that offset.
		mResolver.update(DownloadProvider.CONTENT_URI, values, "_id=? AND status=" + STATUS_PAUSED,
				new String[] { String.valueOf(id) });
	}

	/**
	 * 已结束(成功或失败)的任务从头重新下载.
	 */
	public void restartDownload(long... ids) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_REASON, 0);
		// Progress goes to 0 and the total to unknown, so the service requests from byte 0 and
		// truncates the old file instead of resuming it.
		values.put(COLUMN_TOTAL_SIZE_BYTES, -1);
		values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
		mResolver.update(DownloadProvider.CONTENT_URI, values, "(status=" + STATUS_SUCCESSFUL
				+ " OR status=" + STATUS_FAILED + ") AND " + whereIds(ids), args(ids));
	}

	/**
	 * 删除行以及已下载(或下载了一部分)的文件; 正在下载的线程随之停下.
	 */
	public void remove(long... ids) {
		// File paths are read before the rows are deleted, because local_uri is gone afterwards.
		Cursor c = mResolver.query(DownloadProvider.CONTENT_URI, new String[] { COLUMN_LOCAL_URI },
				whereIds(ids), args(ids), null);
		if (c != null) {
			while (c.moveToNext()) {
				new File(Uri.parse(c.getString(0)).getPath()).delete();
			}
			c.close();
		}
		// Once the row is gone, a running thread's next guarded update matches nothing, so the
		// thread stops and deletes its file in stopped.
		mResolver.delete(DownloadProvider.CONTENT_URI, whereIds(ids), args(ids));
	}

	/**
	 * 行不再出现在查询结果里, 文件保留.
	 */
	public void markRowDeleted(long... ids) {
		ContentValues values = new ContentValues();
		values.put(DownloadProvider.COLUMN_DELETED, 1);
		mResolver.update(DownloadProvider.CONTENT_URI, values, whereIds(ids), args(ids));
	}

	/**
	 * Builds one placeholder per id, e.g. ids {3, 7} give "_id IN (?,?)", and args gives {"3",
	 * "7"} in the same order.
	 */
	private static String whereIds(long[] ids) {
		StringBuilder where = new StringBuilder("_id IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		return where.append(")").toString();
	}

	private static String[] args(long[] ids) {
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = String.valueOf(ids[i]);
		}
		return args;
	}

	public static class Query {

		/**
		 * 所有请求都显示在下载列表里, 只有 markRowDeleted 过的行被隐藏(任何查询都如此).
		 */
		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			return this;
		}
	}

	public static class Request {

		private final Uri mUri;
		private String mTitle;
		private File mDestination;

		public Request(Uri uri) {
			mUri = uri;
		}

		/**
		 * 本模块从不显示通知.
		 */
		public Request setShowRunningNotification(boolean show) {
			return this;
		}

		public Request setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * 保存到公共外部目录 dirType 下的 subPath; subPath 以 "/" 结尾时是文件夹,
		 * 文件名取下载地址的最后一段.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Example: a download uri whose path ends in /a/b.mp3, with subPath "fm/", is saved as
			// fm/b.mp3 under the public folder of dirType.
			if (subPath.endsWith("/")) {
				subPath += mUri.getLastPathSegment();
			}
			mDestination = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return this;
		}
	}
}
