/*
 * Small static helpers: screen width, request URLs made by joining a base with slash-separated
 * parts, the app's version name, phone and password format checks, and a box blur for bitmaps. The
 * URL helpers join parts with "/" and add nothing after the base, so each base must already end
 * where the first part belongs. The blur shrinks the bitmap and then runs one averaging pass along
 * rows and a second along columns, feeding the first pass's output into the second.
 */
package com.ixvebex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.regex.Pattern;

/**
 * 工具类：屏幕宽度、接口地址拼接、模糊、版本号、手机号和密码格式
 */
public class Utils {

	/** 屏幕宽度（像素），getWidth 时更新 */
	public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;

	/** 屏幕宽度；context 为空时取系统的显示参数 */
	public static int getWidth(Context context) {
		// A null context falls back to the system resources, and each call also refreshes the
		// static width field.
		Resources res = context != null ? context.getResources() : Resources.getSystem();
		width = res.getDisplayMetrics().widthPixels;
		return width;
	}

	/** base + a/b（注册、登录） */
	public static String append(String base, String a, String b) {
		// With base "api/", a "reg" and b "7", the result is "api/reg/7".
		return base + a + "/" + b;
	}

	/** 旧接口：base + cnt/pag */
	public static String append1(String base, int cnt, int pag) {
		return base + cnt + "/" + pag;
	}

	public static String append2(String base, int id) {
		return base + id;
	}

	public static String append2(String base, String id) {
		return base + id;
	}

	public static String append3(String base, int a, int b, int c) {
		return base + a + "/" + b + "/" + c;
	}

	public static String append3(String base, String a, int b, int c) {
		return base + a + "/" + b + "/" + c;
	}

	public static String append3(String base, String a, String b, int c) {
		return base + a + "/" + b + "/" + c;
	}

	public static String append4(String base, String a, String b, int cnt, int pag) {
		return base + a + "/" + b + "/" + cnt + "/" + pag;
	}

	/** 签名接口：base + 路径 + /时间截/token/签名 */
	public static String append5(String base, String path, String timestamp, String token, String signature) {
		return base + path + "/" + timestamp + "/" + token + "/" + signature;
	}

	public static String append5(String base, String path, String path2, String timestamp, String token, String signature) {
		return base + path + path2 + "/" + timestamp + "/" + token + "/" + signature;
	}

	/** 签名接口（无路径参数）：base + 时间截/token/签名 */
	public static String append6(String base, String timestamp, String token, String signature) {
		return base + timestamp + "/" + token + "/" + signature;
	}

	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			// Any failure to read the package info gives the fixed fallback instead of an
			// exception.
			return "1.0.0";
		}
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits, the first 1 and the second 3 to 9, with nothing else around
		// them.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/** 密码：6 到 16 位字母或数字 */
	public static boolean IsPassword(String password) {
		return Pattern.matches("^[A-Za-z0-9]{6,16}$", password);
	}

	/** 盒子模糊：先缩小再做水平、竖直两遍均值 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// The copy is mutable ARGB_8888 so setPixels below can write into it; width and height are
		// quartered but never drop below 1, so a 400x300 bitmap becomes 100x75 and sentBitmap
		// itself is left unchanged.
		Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, Math.max(1, sentBitmap.getWidth() / 4),
				Math.max(1, sentBitmap.getHeight() / 4), false).copy(Bitmap.Config.ARGB_8888, true);
		// The radius is quartered to match the smaller image but kept at least 1: radius 20 gives
		// 5.
		int r = Math.max(1, radius / 4);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Row pass: each line is a row of w pixels a step of 1 apart, and lines start w apart.
		pix = blurPass(pix, w, h, r, 1, w);
		// Column pass on the row pass's output: each line is a column of h pixels w apart, and
		// lines start 1 apart.
		pix = blurPass(pix, h, w, r, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static int[] blurPass(int[] in, int len, int lines, int r, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the line's ends, so with r 5 the pixel at i 0 averages
				// only 6 pixels and n counts how many were summed.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[base + k * step];
					// The unsigned shift keeps alpha in 0 to 255; a signed shift would give a
					// negative sum for opaque pixels.
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				// Each channel is a truncating integer average repacked into ARGB.
				out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
