// Stand-in for the vendor speech SDK's ResourceUtil: names the location of a local voice
// resource for the "tts_res_path" parameter.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        /** path is relative to the app's assets folder */
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return "file:///android_asset/" + path;
    }
}
