package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.download.DownloadList;
import com.iflytek.ggread.download.DownloadListProvider;
import com.iflytek.ggread.download.DownloadedProvider;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** About: "check update" asks update.ajax and shows the no-update text or the upgrade dialog. */
@RunWith(RobolectricTestRunner.class)
public class GuGuAboutActivityTest {

    @Test
    public void checkUpdateShowsNoUpdateTextThenUpgradeDialog() throws Exception {
        // Repeated calls reuse the one server and set the VersionInfo addresses again, so earlier
        // tests don't change where the app connects.
        StandInServer server = StandInSetup.start();
        // Clears the stored update answer and the APK download flag so the first check starts with
        // neither.
        SystemInfo.updateMsg = null;
        SystemInfo.isDownloadingApk = false;
        // Android creates the manifest's providers at start; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(DownloadListProvider.class);
        Robolectric.setupContentProvider(DownloadedProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuGuAboutActivity.class);
        GuGuAboutActivity about = Robolectric.buildActivity(GuGuAboutActivity.class, intent).setup().get();
        TextView version = (TextView) about.findViewById(R.id.cur_version);
        assertEquals("当前版本：1.0", version.getText().toString());

        about.findViewById(R.id.check_update_view).performClick();
        // Polls at most 50 times at 100 ms, about five seconds, and stops early once the toast
        // text matches.
        for (int i = 0; i < 50 && !"已是最新版本".equals(ShadowToast.getTextOfLatestToast()); i++) {
            run();
        }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The finally block restores 1.0 even if the polling throws, so later tests that share the
        // server still get the no-update answer.
        server.offerVersion("2.0");
        try {
            about.findViewById(R.id.check_update_view).performClick();
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
                run();
            }
        } finally {
            server.offerVersion("1.0");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The current version label is replaced by the version just found.
        assertEquals("发现新版本：2.0", version.getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.update_flag).getVisibility());
        assertEquals("版本 2.0", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        // Later: the dialog closes and nothing is downloaded.
        clickButton(dialog, R.id.dialog_negative, "以后再说");
        assertFalse(dialog.isShowing());
        Cursor rows = downloadRows(server);
        // No row for the 2.0 APK URL shows that choosing later started no download.
        assertEquals(0, rows.getCount());
        rows.close();

        // The answer is kept: a second check opens the dialog again; update now hands the APK on.
        about.findViewById(R.id.check_update_view).performClick();
        // The dialog is expected right after the click, with no looper run in between.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickButton(dialog, R.id.dialog_positive, "立即升级");
        rows = downloadRows(server);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Both the title and the local path are named after the offered version, here 2.0.
        assertEquals("readApp_2.0.apk", rows.getString(rows.getColumnIndex("title")));
        assertTrue(rows.getString(rows.getColumnIndex("local_uri")).endsWith("/temp/readApp_2.0.apk"));
        rows.close();
    }

    /**
     * The label is checked before the click, so a swapped button fails here; idling then runs
     * whatever the click posted.
     */
    private static void clickButton(Dialog dialog, int id, String text) {
        TextView button = (TextView) dialog.findViewById(id);
        assertEquals(text, button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Cursor downloadRows(StandInServer server) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(DownloadList.CONTENT_URI, null,
                "uri=?", new String[] { server.baseUrl() + StandInServer.APK_PATH + "ggread-2.0.apk" }, null);
    }

    /**
     * The sleep gives the background request time to finish, and the idle then runs what it posted
     * to the main looper.
     */
    private static void run() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
