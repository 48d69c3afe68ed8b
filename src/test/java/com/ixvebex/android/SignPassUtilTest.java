/*
 * Pins the request signature: values joined with "/" in key order ("cnt" 12 before "pag" 1), then
 * timestamp and token, hashed by MD5Utils.MD532, which is checked against a known 32-character
 * lowercase hex digest.
 */
package com.ixvebex.android;

import static org.junit.Assert.assertEquals;

import com.ixvebex.android.utils.MD5Utils;
import com.ixvebex.android.utils.SignPassUtil;

import org.junit.Test;

public class SignPassUtilTest {

	@Test
	public void signsValuesInKeyOrderThenTimestampAndToken() {
		SignPassUtil.init();
		SignPassUtil.addParam("pag", 1);
		SignPassUtil.addParam("cnt", 12);
		SignPassUtil.setTimestamp("1000");
		SignPassUtil.setToken("null");
		assertEquals(MD5Utils.MD532("/12/1/1000/null"), SignPassUtil.getSignature(SignPassUtil.getParams()));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.MD532("123456"));
	}
}
