package com.garsarel.yikeedu.utils;

import java.io.File;

public class FileUtils {

    // deletes the file at path; true if it is gone
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
