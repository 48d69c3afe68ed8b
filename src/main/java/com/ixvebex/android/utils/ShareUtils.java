/*
 * Reads and writes string values in the app-private SharedPreferences file named Ixvebex, printing
 * each key and value to standard output.
 */
package com.ixvebex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ShareUtils {

	/**
	 * Returned by the two-argument getString when the key is absent.
	 */
	private static String DEFAULT_VALUE = "";

	public static void setString(Context context, String key, String value) {
		SharedPreferences mySharedPrefences = context.getSharedPreferences(
				"Ixvebex", Activity.MODE_PRIVATE);
		Editor editor = mySharedPrefences.edit();
		System.out.println("SET "+key+" to "+value);
		// commit writes synchronously before returning.
		editor.putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		return getString(context, key, DEFAULT_VALUE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences mySharedPrefences = context.getSharedPreferences(
				"Ixvebex", Activity.MODE_PRIVATE);
		String ret = mySharedPrefences.getString(key, defaultValue);
		System.out.println("GET VALUE: "+ret+" of KEY: "+key);
		return ret;
	}

}
