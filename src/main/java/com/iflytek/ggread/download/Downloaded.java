package com.iflytek.ggread.download;

import android.net.Uri;

/**
 * The "downloaded" table of finished files. DownloadedProvider sets AUTHORITY and CONTENT_URI in
 * its onCreate.
 */
public class Downloaded {

    /**
     * Stays null until DownloadedProvider has been created, so read it only after that.
     */
    public static String AUTHORITY;

    public static Uri CONTENT_URI;
}
