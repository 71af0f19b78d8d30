// Stand-in for the vendor push SDK's CollectorLog: writes to the Android log.
package com.iflytek.collector.log;

import android.util.Log;

public class CollectorLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
