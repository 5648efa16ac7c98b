// Stand-in for ShareSDK, which no package registry serves: no sharing service is reached.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
