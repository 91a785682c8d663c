package com.dalbedor.toutiao;

import android.content.Context;

/**
 * The app's analytics id, name and channel, set once at start and read back by the analytics config.
 */
public class AppInfo {

    private static int appId;
    private static String appName;
    private static String appChannel;

    public static void setAppInfo(Context context, int id, String name, String channel) {
        appId = id;
        appName = name;
        appChannel = channel;
    }

    public static int getAppId(Context context) {
        return appId;
    }

    public static String getAppName(Context context) {
        return appName;
    }

    public static String getAppChannel(Context context) {
        return appChannel;
    }
}
