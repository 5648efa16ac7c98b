// Stand-in for ShareSDK, which no package registry serves: no sharing service is reached.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
