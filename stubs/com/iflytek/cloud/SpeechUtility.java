// Stand-in for the vendor speech SDK's SpeechUtility: the one-time init (with "appid=..." params)
// that must run before SpeechSynthesizer.createSynthesizer.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /**
     * Ignores params here, appid included.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
