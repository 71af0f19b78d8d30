// Stand-in for the vendor analytics SDK's FlowerCollector: accepts usage events and drops them;
// there is no online configuration, so the app's own defaults apply.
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

    /**
     * Always null: no online parameter is ever set.
     */
    public static String getOnlineParams(Context context, String key) {
        return null;
    }

    /**
     * Nothing is fetched, so the listener is never called.
     */
    public static void updateOnlineConfig(Context context, OnlineConfigListener listener) {
    }
}
