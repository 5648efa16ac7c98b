/*
 * Builds the goods list and comment list URLs from WebConfig.BASE_URL with UTF-8 encoded values,
 * and loads goods images through the shared ImageLoader. The static res field is how screens hand
 * the current item along: the caller sets it before opening the next screen, which reads it back,
 * and it stays null until set.
 */
package com.garsarel.yikeedu.utils;

import android.widget.ImageView;

import com.garsarel.yikeedu.bean.Res;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Second-hand goods helpers: the item handed between screens, list URLs, images.
 */
public class PublicResUtil {

    // 列表、详情、留言页之间传递的当前物品
    public static Res res;

    private static final String ALL = "全部";

    /**
     * 物品列表地址，"全部" 或空的筛选项不加
     */
    public static String getResListUrl(int page, int count, String abrasion, String dealState, String typeId,
            String tradeType) {
        StringBuilder url = new StringBuilder(WebConfig.BASE_URL + "secondRes/queryResByPage.html");
        url.append("?pageNo=").append(page).append("&pageSize=").append(count);
        appendFilter(url, "abrasion", abrasion);
        appendFilter(url, "dealState", dealState);
        appendFilter(url, "typeId", typeId);
        appendFilter(url, "tradeType", tradeType);
        return url.toString();
    }

    /**
     * 物品留言列表地址
     */
    public static String getResLeaveMessageListUrl(String resId, String publishTime) {
        return WebConfig.BASE_URL + "secondRes/queryLeaveMessage.html?resId=" + encode(resId)
                + "&publishTime=" + encode(publishTime);
    }

    /**
     * 显示图片：http 开头的地址原样使用，否则加资源根地址
     */
    public static void setImgByUrl(ImageView iv, String path) {
        String url = path == null ? "" : path;
        // This check also keeps "https" links as they are; a null path becomes the resource root
        // alone.
        if (!url.startsWith("http")) {
            url = WebConfig.RES_URL + url;
        }
        ImageLoader.getInstance().displayImage(url, iv, WebConfig.mImageOptions);
    }

    private static void appendFilter(StringBuilder url, String key, String value) {
        // Only null or exactly "全部" is skipped; an empty string still adds "key=". Example: page
        // 1, count 10, typeId "3" and the rest "全部" give ...?pageNo=1&pageSize=10&typeId=3.
        if (value != null && !value.equals(ALL)) {
            url.append('&').append(key).append('=').append(encode(value));
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
