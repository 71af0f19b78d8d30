// Stand-in for the vendor push SDK's usage Collector: told when the app pauses and resumes,
// it records nothing.
package com.iflytek.collector;

import android.content.Context;

public class Collector {
    private static Collector instance;

    private Collector() {
    }

    public static synchronized Collector getInstance(Context context) {
        if (instance == null) {
            instance = new Collector();
        }
        return instance;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
