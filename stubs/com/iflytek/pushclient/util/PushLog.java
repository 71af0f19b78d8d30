// Stand-in for the vendor push SDK's PushLog: writes to the Android log.
package com.iflytek.pushclient.util;

import android.util.Log;

public class PushLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
