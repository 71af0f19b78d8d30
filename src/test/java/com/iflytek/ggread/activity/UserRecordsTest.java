/*
 * Checks the recharge-record and purchase-record pages opened from the user center. Before login,
 * the record row opens the login screen, which the test closes. After logging in and crediting 100
 * coins, each record row opens GuGuBookDetailActivity with its own content name. pageShows then
 * waits until the file that PageDownloader saved is the one that screen's WebView loaded, and that
 * file contains the expected text.
 */
package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.UserCenterFlow.next;
import static com.iflytek.ggread.activity.UserCenterFlow.openUserCenter;
import static com.iflytek.ggread.activity.UserCenterFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.page.PageDownloader;
import com.iflytek.ggread.StandInSetup;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The recharge and purchase record pages open from the user center, for the user logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserRecordsTest {

    @Test
    public void recordPagesOpenFromUserCenter() throws Exception {
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = openUserCenter().get();
        main.findViewById(R.id.layout_pay_history).performClick();
        // next asserts that the started screen is the login screen; finishing it returns to the
        // user center without logging in.
        next(GuGuLoginActivity.class).finish();

        UserCenterFlow.logIn(server, main, "13300133003");
        // A paid 100-coin recharge gives both record pages something to show.
        UserCenterFlow.addCoins(server, SystemInfo.pluginUserlID, 100);

        main.findViewById(R.id.layout_pay_history).performClick();
        // Each tap starts a new detail screen, and next takes the screen started most recently.
        GuGuBookDetailActivity page = next(GuGuBookDetailActivity.class);
        assertEquals("充值记录", page.getIntent().getStringExtra("contentname"));
        assertTrue(pageShows(page, "已到账100币"));

        main.findViewById(R.id.layout_consume_history).performClick();
        page = next(GuGuBookDetailActivity.class);
        assertEquals("消费记录", page.getIntent().getStringExtra("contentname"));
        assertTrue(pageShows(page, "余额：100币"));
    }

    /** The page the record screen downloaded and shows holds the text. */
    private static boolean pageShows(final GuGuBookDetailActivity page, final String text) throws Exception {
        // Returns waitFor's result instead of asserting, so the caller's assertTrue reports the
        // failure.
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // getPageFile gives a file URI string, or null before any download; comparing it
                // with the WebView's last URL ties the file to this screen.
                String file = PageDownloader.getInstance().getPageFile();
                // The URI string is turned into a File path so the saved page can be read as UTF-8
                // and searched.
                return file != null && file.equals(shadowOf(page.getWebView()).getLastLoadedUrl()) && new String(Files.readAllBytes(new File(new URI(file)).toPath()), "UTF-8")
                        .contains(text);
            }
        });
    }
}
