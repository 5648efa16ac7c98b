/*
 * Each read parses the saved JSON with a new Gson, and each write serialises the whole object and
 * commits it at once, so the next read from any screen sees the write. Both getters always return
 * an object, never null.
 */
package com.garsarel.yikeedu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsarel.yikeedu.bean.SysSet;
import com.garsarel.yikeedu.bean.Users;
import com.google.gson.Gson;

/**
 * Stores the logged-in user and the settings as Gson JSON in SharedPreferences "yikeedu".
 */
public class SPUtils {

    private static final String SP_NAME = "yikeedu";
    private static final String KEY_USERS = "users";
    private static final String KEY_SYS_SET = "sysset";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 当前用户，未保存时返回空用户
     */
    public static Users getUsers(Context context) {
        String json = getSp(context).getString(KEY_USERS, "");
        Users users = null;
        if (!TextUtils.isEmpty(json)) {
            users = new Gson().fromJson(json, Users.class);
        }
        return users == null ? new Users() : users;
    }

    public static void putUsersSp(Users users, Context context) {
        // commit writes to disk before it returns; its success flag is ignored.
        getSp(context).edit().putString(KEY_USERS, new Gson().toJson(users)).commit();
    }

    /**
     * 系统设置，未设置的项取默认值
     */
    public static SysSet getSysSet(Context context) {
        String json = getSp(context).getString(KEY_SYS_SET, "");
        SysSet sysSet = null;
        if (!TextUtils.isEmpty(json)) {
            sysSet = new Gson().fromJson(json, SysSet.class);
        }
        if (sysSet == null) {
            sysSet = new SysSet();
        }
        // Gson leaves Boolean fields that are missing from old or partial JSON as null, so the
        // defaults are filled in here. They exist only in the returned object and are saved only
        // when setSysSetSp is called.
        if (sysSet.getNoPicture() == null) {
            sysSet.setNoPicture(false);
        }
        if (sysSet.getAutoPlay() == null) {
            sysSet.setAutoPlay(true);
        }
        if (sysSet.getWifiPlay() == null) {
            sysSet.setWifiPlay(false);
        }
        return sysSet;
    }

    public static void setSysSetSp(SysSet sysSet, Context context) {
        getSp(context).edit().putString(KEY_SYS_SET, new Gson().toJson(sysSet)).commit();
    }
}
