package cn.com.quarelor.ldbook.util;

import java.io.File;

/**
 * Size of a file, or of all files under a folder, in bytes.
 */
public class FileSizeUtil {

    public static long getFileSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            throw new java.io.FileNotFoundException(String.valueOf(file));
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }
}
