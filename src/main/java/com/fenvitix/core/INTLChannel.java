/*
 * Channel names as string constants, so code can refer to one shared spelling of each name.
 */
package com.fenvitix.core;

public class INTLChannel {
    public static final String Guest = "Guest";
    public static final String Google = "Google";
    public static final String QQ = "QQ";
    public static final String WeChat = "WeChat";
    public static final String GameCenter = "GameCenter";
    public static final String Twitter = "Twitter";
    public static final String Bugly = "Bugly";
    public static final String Adjust = "Adjust";
    public static final String AppsFlyer = "AppsFlyer";
    public static final String XG = "XG";
    /**
     * Same text as FacebookUtil.FACEBOOK_CHANNEL, which that class passes to IT.reportPlugin.
     */
    public static final String Facebook = "Facebook";
    public static final String Firebase = "Firebase";
    public static final String Beacon = "Beacon";
}
