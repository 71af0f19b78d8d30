// Stand-in for the vendor push SDK's PushPreferences: the push client's own SharedPreferences.
package com.iflytek.pushclient.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private static final String NAME = "push_client";

    private static PushPreferences instance;

    private final SharedPreferences prefs;

    private PushPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance if one was made already, else null.
     */
    public static synchronized PushPreferences peekInstance() {
        return instance;
    }

    public static synchronized PushPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
