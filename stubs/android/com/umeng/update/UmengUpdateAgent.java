// Stand-in for the Umeng update SDK: an update service that asks the server the "weishifm.server" setting names for the latest version and compares it with the app's own.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UmengUpdateAgent {

	private static final int UPDATE = 0;
	private static final int NO_UPDATE = 1;
	private static final int TIMEOUT = 3;

	private static UmengUpdateListener sListener;

	/** 后台检查：有新版本时才显示对话框 */
	public static void update(final Context context) {
		// Checks on any network here, unlike Umeng, which by default checks only on Wi-Fi.
		check(context, (state, info) -> {
			if (state == UPDATE) {
				showUpdateDialog(context, info);
			}
		});
	}

	/** 后替换前 */
	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** 检查结果在主线程交给监听者 */
	public static void forceUpdate(Context context) {
		if (sListener != null) {
			check(context, sListener);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse info) {
		// Only an OK button here; Umeng's dialog offers to download the update.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + info.version)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** 服务器发布的 versionCode 大于本应用的才算新版本；没有服务器或连不上时为 TIMEOUT */
	private static void check(final Context context, final UmengUpdateListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		final String server = System.getProperty("weishifm.server");
		new Thread(() -> {
			int state = TIMEOUT;
			UpdateResponse info = null;
			try {
				if (server != null && server.length() > 0) {
					HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/update/latest.json").openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					try (InputStream in = conn.getInputStream()) {
						JSONObject latest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
						int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						info = new UpdateResponse(latest.getInt("versionCode"), latest.getString("versionName"));
						state = info.versionCode > own ? UPDATE : NO_UPDATE;
					} finally {
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				state = TIMEOUT;
			}
			final int answer = state;
			final UpdateResponse response = answer == UPDATE ? info : null;
			main.post(() -> listener.onUpdateReturned(answer, response));
		}).start();
	}
}
