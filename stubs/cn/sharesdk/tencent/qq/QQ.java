// Stand-in for ShareSDK, which no package registry serves: no sharing service is reached.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
