// Stand-in for the vendor analytics SDK's FlowerCollector: accepts usage events and drops them;
// online parameters are only those set with setOnlineParam, otherwise the app's own defaults apply.
package com.iflytek.sunflower;

import android.content.Context;

import java.util.HashMap;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventBegin(Context context, String eventId, HashMap<String, String> params) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void flush(Context context) {
    }

    /** The online configuration; empty unless a test or a manual run sets values. */
    private static final HashMap<String, String> onlineParams = new HashMap<String, String>();

    /**
     * The value setOnlineParam gave the key, else null, as for a parameter the vendor's online
     * configuration does not have.
     */
    public static String getOnlineParams(Context context, String key) {
        synchronized (onlineParams) {
            return onlineParams.get(key);
        }
    }

    /** Sets an online parameter (null removes it), standing for the vendor's online configuration. */
    public static void setOnlineParam(String key, String value) {
        synchronized (onlineParams) {
            if (value == null) {
                onlineParams.remove(key);
            } else {
                onlineParams.put(key, value);
            }
        }
    }

    /**
     * Nothing is fetched, so the listener is never called.
     */
    public static void updateOnlineConfig(Context context, OnlineConfigListener listener) {
    }
}
