// Stand-in for ShareSDK, which no package registry serves: no sharing service is reached.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
