package com.iflytek.ggread.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuAboutActivity;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.download.DownloadList;
import com.iflytek.ggread.download.DownloadListProvider;
import com.iflytek.ggread.download.DownloadService;
import com.iflytek.ggread.download.Downloaded;
import com.iflytek.ggread.download.DownloadedProvider;
import com.iflytek.sunflower.FlowerCollector;
import com.mftxtxs.novel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

import java.io.File;
import java.util.concurrent.Callable;

/** The guide APK: fetched on wifi by the connectivity receiver, offered by the three-day dialog. */
@RunWith(RobolectricTestRunner.class)
public class GuideApkDownloadTest {

    private Application app;
    /**
     * Rows in both download tables are matched by this exact string, in count and in the wifi
     * test's query.
     */
    private String url;
    /**
     * Where the guide lands after download; deleted in setUp so the length check sees only this
     * test's file.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // start() is used for its return value: the guide URL is the server's base URL plus its
        // APK path.
        url = StandInSetup.start().baseUrl() + StandInServer.APK_PATH + "guide.apk";
        // The online configuration gives the guide's link; the splash reads the switches from it.
        FlowerCollector.setOnlineParam("quide_link", url);
        // Both providers are registered so that the receiver, the service and the resolver queries
        // here reach the DownloadList and Downloaded tables.
        Robolectric.setupContentProvider(DownloadListProvider.class);
        Robolectric.setupContentProvider(DownloadedProvider.class);
        apk = new File(app.getExternalFilesDir("") + "/temp/" + GuideApkDownloadHelper.downloadApkName);
        apk.delete();
    }

    @After
    public void tearDown() {
        // The online parameter and the switch array are static, so each test's changes are undone
        // here to keep later tests from seeing them.
        FlowerCollector.setOnlineParam("quide_link", null);
        IflytekConfigs.downloadSwitch[IflytekConfigs.SWITCH_AUTO_DOWNLOAD] = false;
        IflytekConfigs.downloadSwitch[IflytekConfigs.SWITCH_UPGRADE_DOWNLOAD] = false;
    }

    /** On wifi the guide is downloaded without a notification and not opened; not on mobile. */
    @Test
    public void wifiConnectionDownloadsGuide() throws Exception {
        IflytekConfigs.downloadSwitch[IflytekConfigs.SWITCH_AUTO_DOWNLOAD] = true;
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, count(DownloadList.CONTENT_URI));

        connect(ConnectivityManager.TYPE_WIFI);
        Cursor row = app.getContentResolver().query(DownloadList.CONTENT_URI, null, "uri=?", new String[] {url}, null);
        assertTrue(row.moveToFirst());
        assertEquals(0, row.getInt(row.getColumnIndex("notification")));
        assertEquals(0, row.getInt(row.getColumnIndex("open_when_downloaded")));
        row.close();

        // Started services queue up in order, and those before DownloadService are skipped. If
        // none is queued, service becomes null and getComponent throws, failing the test.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!DownloadService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services itself, so the service is created and given
        // the queued intent as start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The download runs off the main thread; waitFor pumps the looper until one downloaded row
        // has the URL, for up to about 10 seconds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(Downloaded.CONTENT_URI) == 1;
            }
        });
        assertTrue(apk.length() > 0);
        assertTrue(GuideApkDownloadHelper.isDownloadrd(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * With the guide downloaded, screens offer it every three days: "remind me" waits, "upgrade"
     * installs it, or opens the guide app once it is installed.
     */
    @Test
    public void threeDayDialogInstallsOrOpensGuide() throws Exception {
        // The guide as DownloadReceiver leaves it: its file, and its row in the downloaded table.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        ContentValues values = new ContentValues();
        values.put("title", GuideApkDownloadHelper.downloadApkName);
        values.put("size", 0);
        values.put("uri", url);
        values.put("_data", apk.getAbsolutePath());
        values.put("mimetype", "application/vnd.android.package-archive");
        app.getContentResolver().insert(Downloaded.CONTENT_URI, values);
        IflytekConfigs.downloadSwitch[IflytekConfigs.SWITCH_UPGRADE_DOWNLOAD] = true;
        // A stored time far before now puts the last reminder more than three days back, so the
        // first resume shows the dialog.
        PreferenceUtils.getInstance().putLong("three_day", -1000L);

        Dialog dialog = resumeScreen();
        assertEquals(IflytekConfigs.AUTO_CONTENT,
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The positive button is the reminder one; right after it, a second resume must show no
        // dialog.
        click(dialog, R.id.dialog_positive, "3天后提醒我");
        assertNull(resumeScreen());

        // 4 * 24 * 3600 * 1000L is 345,600,000 ms, four days back, one day past the interval, so
        // the dialog shows again.
        PreferenceUtils.getInstance().putLong("three_day", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        click(resumeScreen(), R.id.dialog_negative, "升级");
        // With the guide not installed, the negative button starts a view intent on the APK file
        // with the package-archive type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Once the shadow package manager lists the guide's package, the same button starts the
        // guide's component instead.
        PackageInfo guide = new PackageInfo();
        guide.packageName = IflytekConfigs.downloadPackageName;
        shadowOf(app.getPackageManager()).installPackage(guide);
        click(resumeScreen(), R.id.dialog_negative, "升级");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IflytekConfigs.downloadPackageName, open.getComponent().getPackageName());
        assertEquals(IflytekConfigs.className, open.getComponent().getClassName());
    }

    /** Sends the connectivity change for a connected network of that type. */
    private void connect(int type) throws InterruptedException {
        // Each type gets its own NetworkInfo, connected only if it is the asked type; only the
        // connected one is made active, so the receiver sees just that network.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int other : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean connected = other == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    other, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(manager).setNetworkInfo(other, info);
            if (connected) {
                shadowOf(manager).setActiveNetworkInfo(info);
            }
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run();
    }

    /** A screen (not the main screen, splash or reader) comes to the front; returns its dialog. */
    private static Dialog resumeScreen() throws InterruptedException {
        // Cleared first so getLatestDialog returns only a dialog shown by this screen.
        ShadowDialog.reset();
        Robolectric.buildActivity(GuGuAboutActivity.class).setup();
        run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int id, String text) throws InterruptedException {
        assertNotNull(dialog);
        TextView button = (TextView) dialog.findViewById(id);
        assertEquals(text, button.getText().toString());
        button.performClick();
        run();
        assertFalse(dialog.isShowing());
    }

    private int count(Uri table) {
        Cursor c = app.getContentResolver().query(table, null, "uri=?", new String[] {url}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The sleep gives background threads time; idle then runs what they posted to the main looper.
     */
    private static void run() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks once before waiting, then up to 100 more times 100 ms apart, failing if the condition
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
