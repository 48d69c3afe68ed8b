/*
 * Converts dp to pixels and downloads a url's full response body into memory.
 */
package com.ixvebex.android.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 尺寸换算和网络图片读取
 */
public class BitMapUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: density 2.0 and 10.3 dp give 20.6 + 0.5
		// = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 读取网络图片的全部字节（阻塞，在后台线程调用）；调用处不处理异常，读取失败时抛出 UncheckedIOException */
	public static byte[] getImage(String path) {
		try {
			return read(path);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static byte[] read(String path) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// The 5000 ms limit is for connecting; an HTTP error status makes getInputStream throw,
		// and getImage wraps that.
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Runs after the stream is closed, whether reading succeeded or threw.
			conn.disconnect();
		}
	}
}
