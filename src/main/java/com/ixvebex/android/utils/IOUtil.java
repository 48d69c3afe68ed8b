/*
 * Static file helpers for copying, picking an unused file name, deleting and renaming.
 */
package com.ixvebex.android.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具：复制、生成唯一文件名、删除、改名
 */
public class IOUtil {

	public static void copyFile(File source, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Parent folders are created first, and an existing dest is overwritten.
		Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** 目录 dir 下一个还不存在的文件 */
	public static File generateUniqueFile(String dir) {
		File f;
		do {
			// Only the name is checked and no file is created, so the name is free only at the
			// moment of the check.
			f = new File(dir, "tmp_" + System.nanoTime());
		} while (f.exists());
		return f;
	}

	public static boolean safeDeleteFile(File file) {
		return file != null && file.delete();
	}

	public static boolean safeRenameFile(File from, File to) {
		// The target is deleted first, and the result is renameTo's.
		to.delete();
		return from.renameTo(to);
	}
}
