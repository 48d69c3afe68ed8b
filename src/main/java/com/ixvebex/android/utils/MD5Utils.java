/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters; any failure is
 * rethrown as RuntimeException.
 */
package com.ixvebex.android.utils;

import java.security.MessageDigest;

public class MD5Utils {

	/** 32 位小写 MD5 */
	public static String MD532(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
