/*
 * Collects named request parameters in shared static state and builds an MD5-based signature
 * string. init must run before addParam or getParams, because paramMap starts as null. The TreeMap
 * then returns values sorted by parameter name.
 */
package com.ixvebex.android.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SignPassUtil {

	private static Map<String, Object> paramMap = null;
	private static String timestamp;
	private static String token;

	public SignPassUtil() {
		super();
	}

	public static void init() {
		paramMap = new TreeMap<String, Object>();
	}

	public static void addParam(String name, Object param) {
		paramMap.put(name, param);
	}

	public static String getSignature(Object[] objects) {
		String str = "";
		for (Object s : objects) {
			str += "/" + s;
		}
		// For example, objects a and 1 with timestamp t and token k give "/a/1/t/k". An unset
		// timestamp or token appends the text null.
		str += "/" + timestamp + "/" + token;
		return MD5Utils.MD532(str);
	}

	public static Object[] getParams() {
		Object[] params = new Object[paramMap.size()];
		int j = 0;
		Iterator<String> it = paramMap.keySet().iterator();
		while(it.hasNext()){
			params[j] = paramMap.get(it.next());
			System.out.println(j+":"+params[j]);
			j++;
		}
		return params;
	}
	
	public static void setTimestamp(String timestamp) {
		SignPassUtil.timestamp = timestamp;
	}

	public static void setToken(String token) {
		SignPassUtil.token = token;
	}
}
