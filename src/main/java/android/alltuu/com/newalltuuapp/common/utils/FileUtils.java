package android.alltuu.com.newalltuuapp.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** File helpers by path, beside utilcode's FileUtils (which keeps deleteDir/deleteFile(String) private). */
public class FileUtils {

    /** Paths of the files directly in a directory; null when it can't be listed. */
    public static List<String> listFilesInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (File file : files) {
            list.add(file.getAbsolutePath());
        }
        return list;
    }

    /** Deletes a directory with all it holds; true when it is gone. */
    public static boolean deleteDir(String dirPath) {
        return com.blankj.utilcode.util.FileUtils.delete(dirPath);
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    public static boolean delete(String filePath) {
        return com.blankj.utilcode.util.FileUtils.delete(filePath);
    }

    public static long getFileLength(String filePath) {
        return com.blankj.utilcode.util.FileUtils.getFileLength(filePath);
    }

    public static String getFileName(String filePath) {
        return com.blankj.utilcode.util.FileUtils.getFileName(filePath);
    }
}
