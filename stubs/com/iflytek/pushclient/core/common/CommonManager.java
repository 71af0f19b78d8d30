// Stand-in for the vendor push SDK's CommonManager: gives the push client's configuration,
// of which only the version is used.
package com.iflytek.pushclient.core.common;

import android.content.Context;

public class CommonManager {
    /** Version reported by this stand-in push client. */
    private static final String VERSION = "1.0";

    private static CommonManager instance;

    private final Config config = new Config();

    private CommonManager() {
    }

    /**
     * The instance if one was made already, else null.
     */
    public static synchronized CommonManager peekInstance() {
        return instance;
    }

    public static synchronized CommonManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommonManager();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private final VersionInfo versionInfo = new VersionInfo();

        public VersionInfo getVersionInfo() {
            return versionInfo;
        }
    }

    public static class VersionInfo {
        public String getVersion() {
            return VERSION;
        }
    }
}
