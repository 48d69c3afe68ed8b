/*
 * Stores string values in one file per key under an ACache folder in the app cache dir, with an
 * expiry time on the first line and the value after it. Reads check that time, delete expired
 * files and return null. JSON values are written and read back as their text.
 */
package com.ixvebex.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地文件缓存：每个键一个文件，首行是到期时间（毫秒，0 为不过期）
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		put(key, value, 0);
	}

	public void put(String key, String value, int saveTime) {
		// saveTime is in seconds: 60 gives now plus 60000 ms, and 0 or less stores 0, which never
		// expires.
		long expires = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		// The file name is the key's hashCode, so keys with the same hash share one file and the
		// later put replaces it; write errors are only printed.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())))) {
			out.write((expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	public void put(String key, JSONArray value, int saveTime) {
		put(key, value.toString(), saveTime);
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	/** 没有或已过期时为 null */
	public String getAsString(String key) {
		File f = new File(dir, String.valueOf(key.hashCode()));
		if (!f.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(f)) {
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			while (n < b.length) {
				n += in.read(b, n, b.length - n);
			}
			String s = new String(b, StandardCharsets.UTF_8);
			int nl = s.indexOf('\n');
			// A file with no newline makes indexOf return -1 and substring throw, and the catch
			// turns that into null.
			long expires = Long.parseLong(s.substring(0, nl));
			if (expires != 0 && expires < System.currentTimeMillis()) {
				f.delete();
				return null;
			}
			return s.substring(nl + 1);
		} catch (Exception e) {
			return null;
		}
	}

	public JSONArray getAsJSONArray(String key) {
		String s = getAsString(key);
		try {
			return s == null ? null : new JSONArray(s);
		} catch (Exception e) {
			return null;
		}
	}
}
