/*
 * Walks the folder tree adding up file lengths, then divides the byte total by 1024 until it fits
 * a unit and rounds it to one decimal.
 */
package com.garsarel.yikeedu.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size of the cache folder, for the settings screen.
 */
public class DataCleanUtils {

    // total size of the files under dir, e.g. "0.0B", "12.5KB", "3.0MB"
    public static String getCacheSize(File dir) {
        return formatSize(getFolderSize(dir));
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Example: 12800 bytes divides once to 12.5 and prints "12.5KB". Sizes past GB stay in GB,
        // so 2048 GB prints "2048.0GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
