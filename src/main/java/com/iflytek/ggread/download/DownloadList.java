package com.iflytek.ggread.download;

import android.net.Uri;

/**
 * The "downloading" table: rows waiting for or being downloaded by DownloadService, and rows
 * that ended in an error. DownloadListProvider sets AUTHORITY and CONTENT_URI in its onCreate.
 */
public class DownloadList {

    /**
     * Not final: null until the provider has set them.
     */
    public static String AUTHORITY;

    public static Uri CONTENT_URI;

    /** Waiting to be downloaded. */
    public static final int STATUS_PENDING = 190;

    /** Being downloaded. */
    public static final int STATUS_RUNNING = 191;

    /** Stopped because its control is not 0. */
    public static final int STATUS_PAUSED = 193;

    /** Downloaded completely; DownloadReceiver then moves it to the downloaded table. */
    public static final int STATUS_SUCCESS = 200;

    /** Some other error. */
    public static final int STATUS_UNKNOWN_ERROR = 491;

    /** The local file could not be written. */
    public static final int STATUS_FILE_ERROR = 492;

    /** The server answered with a status that is neither success nor an HTTP error. */
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

    /** The connection failed or broke off. */
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    /**
     * Final states are 200 and above; errors are the 4xx and 5xx codes.
     */
    public static boolean isStatusError(int status) {
        // So 491, 492, 494 and 495 count as errors, while 190, 191, 193 and 200 do not.
        return status >= 400 && status < 600;
    }

    public static boolean isStatusRunning(int status) {
        // Paused (193) is not running, although it is not final either.
        return status == STATUS_PENDING || status == STATUS_RUNNING;
    }
}
