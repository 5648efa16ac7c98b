// Stand-in for ShareSDK, which no package registry serves: no sharing service is reached.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
