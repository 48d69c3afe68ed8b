/*
 * Small static helpers for closing quietly, XOR-ing bytes and creating folders.
 */
package com.ixvebex.android.utils;

import java.io.Closeable;
import java.io.File;

/**
 * 零碎工具：安全关闭、异或、建目录
 */
public class MiscUtils {

	public static void safeClose(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// 关闭失败无需处理
			}
		}
	}

	/** 按 key 循环异或，原地修改 */
	public static void xorByteArray(byte[] array, byte[] key) {
		for (int i = 0; i < array.length; i++) {
			// XOR-ing twice with the same key restores the bytes; an empty key with a non-empty
			// array throws ArithmeticException.
			array[i] ^= key[i % key.length];
		}
	}

	public static boolean mkdirs(String dir) {
		File f = new File(dir);
		// True if the folder already exists or was just created.
		return f.isDirectory() || f.mkdirs();
	}
}
