// Stand-in for ByteDance's analytics SDK, which no registry serves: each event is written to the
// log with its values, so a run shows what the app reported. It sends nothing.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    private static final String TAG = "EventUtils";

    public static void setRegister(String method, boolean success) {
        Log.i(TAG, "register method=" + method + " success=" + success);
    }

    public static void setLogin(String method, boolean success) {
        Log.i(TAG, "login method=" + method + " success=" + success);
    }

    public static void setPurchase(String type, String name, String id, int number, String channel,
                                   String currency, boolean success, int amount) {
        Log.i(TAG, "purchase type=" + type + " name=" + name + " id=" + id + " number=" + number
                + " channel=" + channel + " currency=" + currency + " success=" + success + " amount=" + amount);
    }
}
