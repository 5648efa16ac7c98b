/*
 * Holds app-wide constants: request endpoints made by appending a path to BASE_URL, a download
 * page used for sharing, the system message type code, a course title length limit, and two
 * Universal Image Loader option sets. Both option sets cache in memory and on disk. Only
 * mImageOptionsUserPic shows the header drawable while loading, for an empty URI and on failure;
 * mImageOptions sets no placeholder.
 */
package com.garsarel.yikeedu.utils;

import com.garsarel.yikeedu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared constants: server URLs the screens do not spell out, and image display options.
 */
public class WebConfig {

    // 接口根地址
    public static final String BASE_URL = "http://www.edu-app.example/education_v4/app/";
    // 资源根地址
    public static final String RES_URL = "http://www.edu-app.example/education_resources/";

    // 注册验证码图片
    public static final String Identifying_Code_URL = BASE_URL + "register/validCode.html";
    // 注册
    public static final String Register_URL = BASE_URL + "register/registerUser.html";
    // 找回密码：发送邮箱验证码、校验验证码、设置新密码
    public static final String find_pwd_get_email_code_url = BASE_URL + "findPwd/getEmailCode.html";
    /**
     * Each endpoint is a plain concatenation, so BASE_URL must keep its trailing slash;
     * QR_Down_URL and RES_URL are written out in full and do not follow BASE_URL.
     */
    public static final String find_pwd_check_email_code_url = BASE_URL + "findPwd/checkEmailCode.html";
    public static final String find_pwd_set_new_pwd_url = BASE_URL + "findPwd/setNewPwd.html";
    // 观看历史
    public static final String Course_History_URL = BASE_URL + "vidoePlayRecord/userSetting/historyCourse.html";
    // 学习记录（已收藏课程）
    public static final String Course_Record_URL = BASE_URL + "course/userSetting/recordCourse.html";
    // 版本更新
    public static final String Version_Update = BASE_URL + "version/versionUpdate.html";
    // 应用下载页（只用于分享）
    public static final String QR_Down_URL = "http://www.edu-app.example/education_resources/app/download.html";

    // 系统消息的 code
    public static final String Message_Type_Sys = "sys";
    // 课程标题最多显示的字数
    public static final int Course_Title_Num = 10;

    // 课程封面、提问头像等
    public static final DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    // 用户、教师头像
    public static final DisplayImageOptions mImageOptionsUserPic = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.header)
            .showImageForEmptyUri(R.mipmap.header)
            .showImageOnFail(R.mipmap.header)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
