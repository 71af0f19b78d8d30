package com.iflytek.ggread.download;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the rows of the downloading table whose control is 0 and whose status is not final,
 * one after another on a worker thread. Progress is written back through DownloadListProvider
 * and shown by DownloadNotification; a finished row is handed to DownloadReceiver, which moves
 * it to the downloaded table. The service stops itself when no row is left.
 */
public class DownloadService extends Service {

    private static final String TAG = "Download";

    private static final String ACTION_DOWNLOAD_MOVE = "com.readtech.hmreader.intent.action.DOWNLOAD_MOVE";

    /**
     * New rows have no status yet; rows left at 190/191 by a killed service and paused rows whose
     * control went back to 0 are taken up again.
     */
    private static final String WHERE_TO_DOWNLOAD = "(control=0) AND ((status IS NULL) OR (status<200))";

    /**
     * Used for both connecting and reading, in milliseconds.
     */
    private static final int TIME_OUT = 30 * 1000;

    /** Progress is written at most this often, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 500;

    private DownloadNotification mNotifier;

    /**
     * All three are guarded by this service object: a start asks for one more pass, and the
     * worker stops the service only when no start came in since its last pass.
     */
    private UpdateThread mUpdateThread;
    private boolean mPendingUpdate;
    private int mLastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifier = new DownloadNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            // The latest start id: stopSelfResult stops the service only if no newer start came
            // after it.
            mLastStartId = startId;
            // Set even when a thread is already running, so that thread makes one more pass over
            // the table.
            mPendingUpdate = true;
            if (mUpdateThread == null) {
                mUpdateThread = new UpdateThread();
                mUpdateThread.start();
            }
        }
        // Sticky: if the process is killed the service is restarted, and the next pass picks up
        // rows left at 190 or 191.
        return START_STICKY;
    }

    private class UpdateThread extends Thread {

        UpdateThread() {
            super("DownloadService");
        }

        @Override
        public void run() {
            // Background priority keeps downloading from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                synchronized (DownloadService.this) {
                    // Checked and cleared under the lock, so a start that arrives after this point
                    // always causes another pass.
                    if (!mPendingUpdate) {
                        mUpdateThread = null;
                        stopSelfResult(mLastStartId);
                        return;
                    }
                    mPendingUpdate = false;
                }
                // Runs until no row is waiting; then the outer loop checks for starts that came in
                // meanwhile.
                while (downloadNext()) {
                }
            }
        }
    }

    /**
     * Downloads the first waiting row; returns false when there is none.
     */
    private boolean downloadNext() {
        // Rows not taken up yet are marked as waiting first.
        ContentValues pending = new ContentValues();
        pending.put("status", DownloadList.STATUS_PENDING);
        // Only rows with no status yet; paused and error rows keep theirs.
        getContentResolver().update(DownloadList.CONTENT_URI, pending, "(control=0) AND (status IS NULL)", null);

        Cursor c = getContentResolver().query(DownloadList.CONTENT_URI,
                new String[]{"_id", "uri", "local_uri"}, WHERE_TO_DOWNLOAD, null, "_id");
        if (c == null) {
            return false;
        }
        long id;
        String url;
        String localUri;
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            id = c.getLong(0);
            url = c.getString(1);
            localUri = c.getString(2);
        } finally {
            c.close();
        }
        // The cursor is already closed, so none stays open during the transfer.
        download(ContentUris.withAppendedId(DownloadList.CONTENT_URI, id), url, localUri);
        // True whatever the outcome: a failed row now has a final status, a paused one has control
        // not 0, and a deleted one is gone, so none is picked up again.
        return true;
    }

    private void download(Uri rowUri, String url, String localUri) {
        ContentResolver resolver = getContentResolver();
        // The row's _id is also its notification id.
        int id = (int) ContentUris.parseId(rowUri);
        // local_uri is a plain path or a file: URI, as DownloadReceiver reads it.
        String path = localUri;
        if (localUri != null && "file".equals(Uri.parse(localUri).getScheme())) {
            path = Uri.parse(localUri).getPath();
        }

        ContentValues values = new ContentValues();
        values.put("status", DownloadList.STATUS_RUNNING);
        // Every attempt starts again at byte 0.
        values.put("current_bytes", 0);
        resolver.update(rowUri, values, null, null);
        mNotifier.updateNotification();

        HttpURLConnection conn = null;
        InputStream in = null;
        DownloadFileInfo info = new DownloadFileInfo(path, null, DownloadList.STATUS_RUNNING);
        long current = 0;
        boolean deleted = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logging.d(TAG, "http status " + code + " for " + url);
                // A 4xx or 5xx code is stored as it is (404 stays 404); any other code, such as
                // 204, becomes 494.
                info.mStatus = DownloadList.isStatusError(code) ? code : DownloadList.STATUS_UNHANDLED_HTTP_CODE;
            } else {
                values.clear();
                // getContentLength is -1 when the server sends no length; on success total_bytes
                // is set to the bytes actually received.
                values.put("total_bytes", conn.getContentLength());
                values.put("mimetype", getMimeType(path, conn.getContentType()));
                resolver.update(rowUri, values, null, null);

                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    // If mkdirs fails, opening the file below fails and the row ends as
                    // STATUS_FILE_ERROR.
                    dir.mkdirs();
                }
                try {
                    info.mStream = new FileOutputStream(file);
                } catch (IOException e) {
                    Logging.e(TAG, "cannot open " + path);
                    info.mStatus = DownloadList.STATUS_FILE_ERROR;
                }
                if (info.mStream != null) {
                    in = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    long lastUpdate = SystemClock.elapsedRealtime();
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        try {
                            info.mStream.write(buffer, 0, len);
                        } catch (IOException e) {
                            info.mStatus = DownloadList.STATUS_FILE_ERROR;
                            break;
                        }
                        current += len;
                        long now = SystemClock.elapsedRealtime();
                        // At most every 500 ms, not once for each 4 KB chunk, the row's control is
                        // checked and progress written.
                        if (now - lastUpdate >= PROGRESS_INTERVAL) {
                            lastUpdate = now;
                            // The row may have been deleted or paused meanwhile.
                            int control = getControl(rowUri);
                            // -1 means the row is gone; any other non-zero control pauses.
                            if (control < 0) {
                                deleted = true;
                                break;
                            } else if (control != 0) {
                                info.mStatus = DownloadList.STATUS_PAUSED;
                                break;
                            }
                            values.clear();
                            values.put("current_bytes", current);
                            resolver.update(rowUri, values, null, null);
                            mNotifier.updateNotification();
                        }
                    }
                    // Only a read that runs to the end is success; a break for a write error or a
                    // pause has already set another status.
                    if (info.mStatus == DownloadList.STATUS_RUNNING && !deleted) {
                        info.mStatus = DownloadList.STATUS_SUCCESS;
                    }
                }
            }
        } catch (IOException e) {
            Logging.e(TAG, "download failed: " + e);
            // A connection or read failure ends here; a write failure inside the loop was already
            // caught there.
            info.mStatus = DownloadList.STATUS_HTTP_DATA_ERROR;
        } catch (Exception e) {
            Logging.e(TAG, "download failed: " + e);
            info.mStatus = DownloadList.STATUS_UNKNOWN_ERROR;
        } finally {
            if (info.mStream != null) {
                try {
                    info.mStream.close();
                } catch (IOException e) {
                    // A close failure overrides even success, since the file may be incomplete.
                    info.mStatus = DownloadList.STATUS_FILE_ERROR;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (deleted || info.mStatus == DownloadList.STATUS_PAUSED) {
            // A paused download starts again from the beginning; a deleted one leaves no file.
            mNotifier.mNotificationMgr.cancel(id);
            if (deleted && path != null) {
                new File(path).delete();
            }
            // A deleted row has nothing left to update.
            if (!deleted) {
                values.clear();
                values.put("status", info.mStatus);
                resolver.update(rowUri, values, null, null);
            }
            return;
        }

        values.clear();
        values.put("status", info.mStatus);
        // last_modified is written only together with a final status.
        values.put("last_modified", System.currentTimeMillis());
        if (info.mStatus == DownloadList.STATUS_SUCCESS) {
            values.put("current_bytes", current);
            // Set to the bytes received, which also replaces a missing length (-1).
            values.put("total_bytes", current);
        } else if (path != null) {
            // A failed download keeps no partial file.
            new File(path).delete();
        }
        resolver.update(rowUri, values, null, null);

        if (info.mStatus != DownloadList.STATUS_SUCCESS) {
            // The row stays in the table with its error status, and the notification is refreshed.
            mNotifier.updateNotification();
        } else {
            // DownloadReceiver moves the row and posts the finished download's notification
            // (under _id + 100); one left under the row's _id would point to a row that is gone.
            mNotifier.mNotificationMgr.cancel(id);
            Intent intent = new Intent(ACTION_DOWNLOAD_MOVE);
            // The receiver is named on the intent, so it gets the broadcast through its class, not
            // through an action match.
            intent.setClassName(getPackageName(), DownloadReceiver.class.getName());
            intent.setData(rowUri);
            sendBroadcast(intent);
        }
    }

    /**
     * The row's control value, or -1 when the row is gone.
     */
    private int getControl(Uri rowUri) {
        Cursor c = getContentResolver().query(rowUri, new String[]{"control"}, null, null, null);
        if (c == null) {
            return -1;
        }
        try {
            // A missing row reads as -1, the same as a deleted one.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * The type by the file's extension (so an .apk opens the installer), else the server's
     * Content-Type without parameters, else application/octet-stream.
     */
    private static String getMimeType(String path, String contentType) {
        // A dot in a directory name also counts; then no type is found for that "extension" and
        // the Content-Type is used.
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    path.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        if (contentType != null && contentType.length() > 0) {
            int semicolon = contentType.indexOf(';');
            // For example "text/plain; charset=utf-8" gives "text/plain".
            return (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim();
        }
        return "application/octet-stream";
    }
}
