// Stand-in for the xUtils HTTP library (outside code): a small working replacement doing real HTTP
// with HttpURLConnection, with only the members UpdateService calls. Callbacks arrive on the main
// thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Requests url and delivers the body as a String. */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack callBack) {
		// Unlike xUtils, where send and download return an HttpHandler that can cancel the
		// request, these return nothing. Also, of the callback methods, only onSuccess or
		// onFailure are ever called here, never onStart or onLoading.
		run(method, url, null, callBack);
	}

	/** Downloads url into the file target and delivers that File. */
	public void download(final String url, final String target, final RequestCallBack callBack) {
		run(HttpRequest.HttpMethod.GET, url, target, callBack);
	}

	private void run(final HttpRequest.HttpMethod method, final String url, final String target,
			final RequestCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						conn.disconnect();
						throw new HttpException(code + " " + conn.getResponseMessage());
					}
					InputStream in = conn.getInputStream();
					OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
					}
					in.close();
					out.close();
					final ResponseInfo info = new ResponseInfo(
							target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : new File(target));
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final Exception e) {
					final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(he, he.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
