/*
 * Stateless helpers: the network checks read the active connection from ConnectivityManager,
 * getURLParaFromMap builds an encoded query string, the two validators match whole strings by
 * regex, and systemShareText opens the share chooser.
 */
package com.garsarel.yikeedu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small helpers used by every screen.
 */
public class PublicMethod {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 提示
     */
    public static void cusToast(Activity activity, String text, int duration) {
        // duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(activity, text, duration).show();
    }

    /**
     * 网络类型：0 无网络，1 移动或其它网络，4 Wi-Fi
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only Wi-Fi is told apart; Ethernet, mobile and any other connected type all give 1.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 4;
        }
        return 1;
    }

    /**
     * 拼接 URL 参数："?k=v&k2=v2"，UTF-8 编码
     */
    public static String getURLParaFromMap(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("?");
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Skips the '&' before the first pair, since at that point the builder holds only
                // "?".
                if (sb.length() > 1) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder writes a space as '+', so {"q":"a b"} gives "?q=a+b". An empty map
                // gives just "?", and the pairs follow the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 版本名，如 "V1.0"
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        if (mobile == null) {
            return false;
        }
        // Only bare digits pass: a "+86" prefix, spaces or dashes fail.
        return Pattern.matches("^1\\d{10}$", mobile);
    }

    /**
     * 系统分享文字
     */
    public static void systemShareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added in that case.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
