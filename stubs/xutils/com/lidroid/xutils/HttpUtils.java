/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves.
 * Only the members the app calls. send() runs the request on a worker thread with
 * java.net.HttpURLConnection (so the JVM's proxy settings apply), writes the body entity with
 * its content type, reads the answer as UTF-8 and calls back on the main looper; a status of
 * 300 or more, or an I/O error, goes to onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** Only GET answers are cached by xUtils, and the app sends POSTs alone: nothing to keep. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send gives back an HttpHandler that can cancel the
	 * request; here a queued request always runs to its callback.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpException error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod(method.name());
					if (params != null && params.getBodyEntity() != null) {
						conn.setDoOutput(true);
						if (params.getContentType() != null)
							conn.setRequestProperty("Content-Type", params.getContentType());
						OutputStream out = conn.getOutputStream();
						params.getBodyEntity().writeTo(out);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code < 300) {
						final String body = new String(readAll(conn.getInputStream()), "UTF-8");
						MAIN.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<String>(body));
							}
						});
						return;
					}
					error = new HttpException(code, conn.getResponseMessage());
				} catch (Exception e) {
					error = new HttpException(0, String.valueOf(e));
				}
				final HttpException failure = error;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, failure.getMessage());
					}
				});
			}
		});
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
