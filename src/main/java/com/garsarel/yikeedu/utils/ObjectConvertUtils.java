package com.garsarel.yikeedu.utils;

public class ObjectConvertUtils {

    // the number in the text, or def when there is none
    public static int StringConvertInt(String str, int def) {
        if (str == null) {
            return def;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
