/*
 * Inserts rows into DownloadList through the content resolver and has DownloadNotification post
 * notifications for them. It then sends each notification's content intent and checks which
 * activity, if any, was started. Notifications are looked up by the row's _id, which insert
 * returns and tap uses. setUp registers both providers before each test, because Robolectric does
 * not create the manifest's providers itself.
 */
package com.iflytek.ggread.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Taps on DownloadNotification's notifications reach DownloadReceiver as OPEN or LIST. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both providers are registered, though rows are inserted only into DownloadList.
        Robolectric.setupContentProvider(DownloadListProvider.class);
        Robolectric.setupContentProvider(DownloadedProvider.class);
    }

    /** A finished download opens in a viewer for its type; a video does not open from here. */
    @Test
    public void openShowsFinishedFileExceptVideo() throws Exception {
        // An empty file is created so that local_uri names a file that exists.
        File file = new File(app.getExternalCacheDir(), "book.txt");
        file.createNewFile();
        int text = insert("book.txt", DownloadList.STATUS_SUCCESS, file.getAbsolutePath(), "text/plain");
        File video = new File(app.getExternalCacheDir(), "clip.mp4");
        video.createNewFile();
        int clip = insert("clip.mp4", DownloadList.STATUS_SUCCESS, video.getAbsolutePath(), "video/mp4");
        // Posts notifications for the rows just inserted; tap reads them back by row id.
        new DownloadNotification(app).updateNotification();

        tap(text, "下载完成");
        // getNextStartedActivity removes the intent it returns, so the video check below sees only
        // what the video tap starts.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
        assertEquals("text/plain", open.getType());

        tap(clip, "下载完成");
        // null means the video tap started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A failed or running download's notification leads nowhere. */
    @Test
    public void listOpensNothing() throws Exception {
        File file = new File(app.getExternalCacheDir(), "part.apk");
        file.createNewFile();
        // The failed and running rows share one file path; only their status and title differ.
        int failed = insert("failed.apk", DownloadList.STATUS_HTTP_DATA_ERROR, file.getAbsolutePath(),
                "application/vnd.android.package-archive");
        int running = insert("running.apk", DownloadList.STATUS_RUNNING, file.getAbsolutePath(),
                "application/vnd.android.package-archive");
        new DownloadNotification(app).updateNotification();

        tap(failed, "下载失败");
        // The running row's text is not checked; passing null skips that assertion.
        tap(running, null);
        // One check after both taps covers both, since a start from either tap would show up here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A row as DownloadService leaves it; returns its _id. */
    private int insert(String title, int status, String localUri, String mimetype) {
        // Fills the columns a row has after DownloadService, with 0 of 100 bytes done and a
        // notification asked for.
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The uri is built from the title, so each row's uri is distinct.
        values.put("uri", "http://127.0.0.1/" + title);
        values.put("local_uri", localUri);
        values.put("mimetype", mimetype);
        values.put("control", 0);
        values.put("notification", 1);
        values.put("status", status);
        values.put("current_bytes", 0);
        values.put("total_bytes", 100);
        values.put("last_modified", System.currentTimeMillis());
        Uri row = app.getContentResolver().insert(DownloadList.CONTENT_URI, values);
        // insert returns the row's content URI, whose last segment is its _id, e.g. ".../5" gives
        // 5.
        return Integer.parseInt(row.getLastPathSegment());
    }

    /** Taps the row's notification, which carries the given text. */
    private void tap(int id, String text) throws Exception {
        // The shadow NotificationManager keeps notifications by id, and the row id serves as that
        // id here.
        Notification notification = shadowOf(manager).getNotification(id);
        if (text != null) {
            assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Android 12+ refuses a PendingIntent that is neither immutable nor mutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // Sending the PendingIntent and idling the main looper lets the receiver run and start any
        // activity before the caller checks.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
