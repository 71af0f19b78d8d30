// Stand-in for the vendor push SDK's PushUtils: the push app id from the manifest and whether
// push has been started.
package com.iflytek.pushclient.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class PushUtils {
    /** Name of the <meta-data> in the manifest's <application> that holds the push app id. */
    private static final String META_APP_ID = "PUSH_APPID";

    /**
     * True once PushManager.startWork has stored an app id.
     */
    public static boolean isPushEnabled(Context context) {
        return !TextUtils.isEmpty(PushPreferences.getInstance(context).getString("appId", ""));
    }

    /**
     * The app id from the manifest meta-data, or null when there is none.
     */
    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || meta.get(META_APP_ID) == null) {
                return null;
            }
            return String.valueOf(meta.get(META_APP_ID));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
