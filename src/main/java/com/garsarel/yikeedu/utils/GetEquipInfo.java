package com.garsarel.yikeedu.utils;

import android.os.Build;

/**
 * Device facts for feedback messages.
 */
public class GetEquipInfo {

    // [0] kernel version, [1] Android version, [2] model, [3] build number, [4] brand
    public static String[] getVersion() {
        String[] version = new String[5];
        version[0] = System.getProperty("os.version", "");
        version[1] = Build.VERSION.RELEASE;
        version[2] = Build.MODEL;
        version[3] = Build.DISPLAY;
        version[4] = Build.BRAND;
        return version;
    }
}
