// Stand-in for afinal's FinalHttp: GET and download over HttpURLConnection, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class FinalHttp {

	private static final int TIMEOUT = 15 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 响应正文按 UTF-8 解码后交给 onSuccess */
	public void get(final String url, AjaxCallBack<? super String> callBack) {
		execute(callBack, () -> {
			HttpURLConnection conn = open(url);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				conn.disconnect();
			}
		});
	}

	/** 先写临时文件，成功后再换掉 target，失败时原文件不动 */
	public void download(final String url, final String target, AjaxCallBack<? super File> callBack) {
		execute(callBack, () -> {
			// Always downloads the whole file here; afinal's download can resume a partial file
			// when asked to.
			File file = new File(target);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			File tmp = new File(target + ".tmp");
			HttpURLConnection conn = open(url);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				copy(in, out);
			} catch (IOException e) {
				tmp.delete();
				throw e;
			} finally {
				conn.disconnect();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("cannot rename " + tmp + " to " + file);
			}
			return file;
		});
	}

	private <T> void execute(final AjaxCallBack<? super T> callBack, final Callable<T> request) {
		mHandler.post(callBack::onStart);
		// Makes a new thread for each request, while afinal runs requests on a fixed pool of three
		// threads.
		new Thread(() -> {
			try {
				T result = request.call();
				mHandler.post(() -> callBack.onSuccess(result));
			} catch (Throwable t) {
				int errorNo = t instanceof HttpStatusException ? ((HttpStatusException) t).status : 0;
				String msg = t.getMessage() != null ? t.getMessage() : t.toString();
				mHandler.post(() -> callBack.onFailure(t, errorNo, msg));
			}
		}).start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		int status = conn.getResponseCode();
		if (status >= 300) {
			String msg = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpStatusException(status, "HTTP " + status + (msg != null ? " " + msg : ""));
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	private static class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;
		final int status;

		HttpStatusException(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}
}
