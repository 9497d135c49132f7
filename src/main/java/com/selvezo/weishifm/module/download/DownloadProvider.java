/*
 * ContentProvider that keeps the download rows in one SQLite table in downloads.db. Every
 * successful insert, update or delete notifies CONTENT_URI, so cursors from query reload. An
 * insert, or an update that sets status to pending, also starts DownloadService, which is how new,
 * resumed and restarted downloads get picked up.
 */
package com.selvezo.weishifm.module.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 下载记录表. 只有一张表 downloads, 所有操作都用 CONTENT_URI, 行由 selection 选出.
 * 每次改动都通知 CONTENT_URI, 查询出的 Cursor 会随下载进度刷新.
 */
public class DownloadProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.selvezo.weishifm.downloads/downloads");

	static final String TABLE = "downloads";
	// 下载地址
	static final String COLUMN_URI = "uri";
	// markRowDeleted 之后为 1, 查询不再返回该行
	static final String COLUMN_DELETED = "deleted";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The column defaults set the state of a new row: pending, reason 0, total -1 for
				// unknown, progress 0 and not deleted. enqueue relies on them.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ COLUMN_URI + " TEXT, title TEXT, local_uri TEXT, "
						+ "status INTEGER DEFAULT " + DownloadManager.STATUS_PENDING + ", "
						+ "reason INTEGER DEFAULT 0, total_size INTEGER DEFAULT -1, "
						+ "bytes_so_far INTEGER DEFAULT 0, " + COLUMN_DELETED + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Cursors watch CONTENT_URI, which every change notifies, so readers see progress without
		// polling.
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert gives -1 on failure, and then the caller gets null with no
		// notification and no service start.
		if (id == -1) {
			return null;
		}
		notifyChange();
		// Each new row starts the service, whose scan then finds the pending row and begins
		// downloading it.
		startService();
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		if (count > 0) {
			notifyChange();
			// 继续或重新下载: 行回到等待状态, 由服务接着下载
			Integer status = values.getAsInteger(DownloadManager.COLUMN_STATUS);
			// Only an update that explicitly sets status to pending starts the service, as resume
			// and restart do. Progress, running and pause updates only notify.
			if (status != null && status == DownloadManager.STATUS_PENDING) {
				startService();
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// Cursors are notified only when rows were actually removed.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
	}

	private void startService() {
		getContext().startService(new Intent(getContext(), DownloadService.class));
	}
}
