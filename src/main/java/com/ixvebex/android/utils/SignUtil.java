/*
 * Checks two signature schemes: a SHA1 over the sorted and concatenated timestamp, nonce and fixed
 * token, and an MD5 over parameters joined with leading slashes.
 */
package com.ixvebex.android.utils;

import java.util.Arrays;

public class SignUtil {
	final private static String token = "YOUR_TOKEN";

	public static boolean checkSignature(String signature, String timestamp,
			String nonce) {
		String[] params = { timestamp, nonce, token };
		// Sorting fixes the order whatever the values are, so the side that signs and the side
		// that checks build the same string.
		Arrays.sort(params);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			sb.append(params[i]);
		}

		String digest = EncoderHandler.encode("SHA1", sb.toString())
				.toLowerCase();
		return digest.equals(signature);
	}

	public static boolean apiSignatureValid(String[] paramsInOrder,
			String signature) {
		String str = "";
		for (String s : paramsInOrder) {
			// For example, a and b produce "/a/b"; no timestamp or token is added here.
			str += "/" + s;
		}
		String signatureCalculated = MD5Utils.MD532(str);
		if (signatureCalculated.equals(signature))
			return true;
		else
			return false;
	}
}
