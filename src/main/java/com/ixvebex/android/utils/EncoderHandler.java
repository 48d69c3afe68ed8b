/*
 * Hashes a string's UTF-8 bytes with the named MessageDigest algorithm and returns the result as
 * lowercase hex.
 */
package com.ixvebex.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 摘要：按算法名（MD5、SHA1 …）求十六进制摘要
 */
public class EncoderHandler {

	public static String encode(String algorithm, String str) {
		try {
			byte[] d = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Two hex digits per byte, so MD5 gives 32 characters and SHA-1 gives 40; an
				// unknown algorithm name ends in RuntimeException.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
