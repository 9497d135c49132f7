/*
 * Static helpers for cache files that share no state and can be called in any order. They check
 * that external storage is mounted, test whether a path exists, copy a file in 8 KB chunks, empty
 * a folder recursively while keeping the folder, and delete one file.
 */
package com.selvezo.weishifm.module.cache;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存文件操作
 */
public class WsCacheUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean ExistSd() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件是否存在
	 */
	public static boolean exitFile(String path) {
		return new File(path).exists();
	}

	/**
	 * 复制文件，目标文件夹不存在时先创建
	 */
	public static boolean copyFile(String fromPath, String toPath) throws IOException {
		File to = new File(toPath);
		// Creates any parent folders that do not exist yet, so opening the output stream also
		// works for a destination folder that is new.
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(fromPath);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return true;
	}

	/**
	 * 删除文件夹里的所有文件，文件夹本身保留
	 */
	public static void delAllFile(String folderPath) {
		File[] files = new File(folderPath).listFiles();
		// listFiles gives null when the path is not a readable folder, so a folder that does not
		// exist is left alone.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subfolder is emptied first, because deleting a folder that still holds files
				// fails.
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * 删除单个文件
	 */
	public static boolean delOneFile(String path) {
		// A null path gives false instead of an exception.
		return path != null && new File(path).delete();
	}
}
