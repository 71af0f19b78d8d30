/*
 * Drives the app-update download. The server offers version 2.0, and the about screen's check
 * shows the upgrade dialog. Its "update now" button inserts a download row whose provider asks for
 * DownloadService, which the test builds and runs by hand. The tests then check the DownloadList
 * and Downloaded tables by uri, the APK file under the external cache's temp folder, the
 * notifications and the installer intent. setUp resets SystemInfo's update state and registers the
 * providers before each test; tearDown puts the offered version back to 1.0. The file's own run
 * and waitFor helpers idle the main looper without advancing time, and waitFor fails the test on
 * timeout.
 */
package com.iflytek.ggread.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuAboutActivity;
import com.mftxtxs.novel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/** The update APK: the upgrade dialog's "update" hands it to DownloadService, then it is installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkDownloadTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInSetup.start();
        app = RuntimeEnvironment.getApplication();
        // Static fields are reset so each test starts with no update message and no APK download
        // marked as running.
        SystemInfo.updateMsg = null;
        SystemInfo.isDownloadingApk = false;
        // Android creates the manifest's providers at start; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(DownloadListProvider.class);
        Robolectric.setupContentProvider(DownloadedProvider.class);
        // Makes the server offer 2.0, so the about screen's check has a version to offer.
        server.offerVersion("2.0");
    }

    @After
    public void tearDown() {
        // Restores the offered version after each test, including failed ones.
        server.offerVersion("1.0");
    }

    /** Downloaded with a notification, moved to the downloaded table, then the installer opens. */
    @Test
    public void updateDownloadsAndInstallsApk() throws Exception {
        // The download URL the row is expected to use; count matches rows on their uri column.
        final String url = server.baseUrl() + StandInServer.APK_PATH + "ggread-2.0.apk";
        GuGuAboutActivity about = startUpdate();
        // runService starts the DownloadService the provider asked for; the download then proceeds
        // while waitFor idles.
        runService();
        // A finished download moves to the Downloaded table, so the test waits for one row there
        // and then expects none left in DownloadList.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(Downloaded.CONTENT_URI, url) == 1;
            }
        });
        assertEquals(0, count(DownloadList.CONTENT_URI, url));
        // The APK is saved as readApp_<version>.apk in a temp folder under the external cache.
        File apk = new File(new File(about.getExternalCacheDir(), "temp"), "readApp_2.0.apk");
        // The stand-in zips the APK afresh for each request (entry times differ), so sizes are compared.
        assertEquals(read(new URL(url).openStream()).length, read(new FileInputStream(apk)).length);

        // The first activity started after the download is the package installer, opened on the
        // saved file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // One notification: the finished download, whose tap also opens the installer.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification remains, so no progress notification is left behind.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification done = latestNotification();
        assertEquals("readApp_2.0.apk", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
        // Android 12+ refuses a PendingIntent that is neither immutable nor mutable.
        assertTrue(shadowOf(done.contentIntent).isImmutable());
        // Tapping the finished notification opens the installer again on the same file.
        done.contentIntent.send();
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

        // Asked again, the downloaded APK is installed at once.
        SystemInfo.isDownloadingApk = false;
        // With the APK already downloaded, the same check and positive button must start the
        // installer straight away.
        about.findViewById(R.id.check_update_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        // No new service start means no second download was begun.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A download that can't be written stays in the list as failed and installs nothing. */
    @Test
    public void failedDownloadShowsAsFailed() throws Exception {
        String url = server.baseUrl() + StandInServer.APK_PATH + "ggread-2.0.apk";
        // A plain file where the download folder should be: the APK can't be written.
        File temp = new File(app.getExternalCacheDir(), "temp");
        // Any existing temp entry is removed first, so createNewFile leaves a plain file where the
        // folder should be.
        temp.delete();
        temp.createNewFile();
        // The finally block removes that file even when the wait fails, so later tests can create
        // the folder.
        try {
            startUpdate();
            runService();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Notification n = latestNotification();
                    return n != null && "下载失败".equals(n.extras.getString(Notification.EXTRA_TEXT));
                }
            });
            assertTrue(shadowOf(latestNotification().contentIntent).isImmutable());
        } finally {
            temp.delete();
        }
        // The failed row is still in DownloadList under its uri.
        Cursor row = app.getContentResolver().query(DownloadList.CONTENT_URI, null, "uri=?",
                new String[] {url}, null);
        assertTrue(row.moveToFirst());
        // isStatusError decides from the stored status code alone whether the row counts as
        // failed.
        assertTrue(DownloadList.isStatusError(row.getInt(row.getColumnIndex("status"))));
        row.close();
        assertEquals(0, count(Downloaded.CONTENT_URI, url));
        // Nothing must have started, so no installer was opened for the failed APK.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A running download's notification shows its title and how much of it has come. */
    @Test
    public void runningDownloadShowsProgress() throws Exception {
        // A row with no file or MIME type that no service runs, used only to build the progress
        // notification.
        ContentValues values = new ContentValues();
        values.put("title", "readApp_2.0.apk");
        values.put("uri", "http://127.0.0.1/none.apk");
        values.put("control", 0);
        values.put("notification", 1);
        values.put("status", DownloadList.STATUS_RUNNING);
        // 512 of 2048 bytes is a quarter, so the progress text must read "25%".
        values.put("current_bytes", 512);
        values.put("total_bytes", 2048);
        app.getContentResolver().insert(DownloadList.CONTENT_URI, values);

        new DownloadNotification(app).updateNotification();
        Notification running = latestNotification();
        // A running download's notification must be ongoing.
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(running.contentIntent).isImmutable());
        // contentView is a RemoteViews; applying it inflates real views so their texts can be
        // read.
        View view = running.contentView.apply(app, new FrameLayout(app));
        assertEquals("readApp_2.0.apk", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("25%", ((TextView) view.findViewById(R.id.progress_text)).getText().toString());
    }

    /** The about screen's upgrade dialog, "update now"; returns the about screen. */
    private GuGuAboutActivity startUpdate() throws Exception {
        GuGuAboutActivity about = Robolectric.buildActivity(GuGuAboutActivity.class).setup().get();
        about.findViewById(R.id.check_update_view).performClick();
        // Polls up to 50 rounds of about 100 ms for the upgrade dialog; if none appears, dialog is
        // null and the next lines throw.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            run();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView update = (TextView) dialog.findViewById(R.id.dialog_positive);
        // The positive button must be the "update now" one before it is pressed.
        assertEquals("立即升级", update.getText().toString());
        update.performClick();
        return about;
    }

    /** The provider started DownloadService for the new row; Android would run it. */
    private static void runService() {
        // The intent the provider started must name DownloadService; Robolectric only records it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Creates the service and delivers the recorded intent with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    private static Notification latestNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The notification posted last counts as the latest, and null is returned when there are
        // none, so waitFor conditions can test for it.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private int count(Uri table, String url) {
        // Counts the table's rows whose uri column equals the URL.
        Cursor c = app.getContentResolver().query(table, null, "uri=?", new String[] {url}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The sleep lets background threads progress, and idle then runs the main-looper tasks already
     * due without moving the clock.
     */
    private static void run() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition up to 101 times, about ten seconds in all, and fails the test if it
     * never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        for (int i = 0; i < 100 && !done; i++) {
            run();
            done = condition.call();
        }
        assertTrue(done);
    }
}
