/*
 * Logs a user in, waits for the MiGu balance line to read zero, then taps MiGu recharge and finds
 * the browser activity started for a result. Its url must end with the user's token. The server
 * then credits 50, the browser is built from that same intent and closed with back, and its result
 * is handed to the main activity, which must re-read the balance as 50.00.
 */
package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.UserCenterFlow.openUserCenter;
import static com.iflytek.ggread.activity.UserCenterFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** MiGu recharge opens the MiGu page with the user's token; the balance is re-read on return. */
@RunWith(RobolectricTestRunner.class)
public class GuGuMiGuRechargeTest {

    @Test
    public void miguPageThenBalanceRefreshed() throws Exception {
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = openUserCenter().get();
        UserCenterFlow.logIn(server, main, "13500135000");
        final TextView migu = (TextView) main.findViewById(R.id.balance_migu);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "余额：0.00元".equals(migu.getText().toString());
            }
        }));

        main.findViewById(R.id.layout_pay_migu).performClick();
        final ShadowActivity shadow = shadowOf(main);
        final ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        // The outcome of the wait is not asserted here; the assertNotNull below is what fails if
        // no browser intent turns up.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login screen was started from here too; the MiGu page is the one after it.
                page[0] = shadow.getNextStartedActivityForResult();
                while (page[0] != null && !page[0].intent.getComponent().getClassName()
                        .equals(GuGuBrowserActivity.class.getName())) {
                    page[0] = shadow.getNextStartedActivityForResult();
                }
                return page[0] != null;
            }
        });
        assertNotNull(page[0]);
        // The token is the one login stored in SystemInfo, tying the page to the logged-in user.
        assertTrue(page[0].intent.getStringExtra("url").endsWith("tokenid=" + SystemInfo.pluginToken));

        // Credited before the browser closes, so the balance read that follows the result sees 50.
        UserCenterFlow.addCoins(server, SystemInfo.pluginUserlID, 50);
        GuGuBrowserActivity browser = Robolectric.buildActivity(GuGuBrowserActivity.class, page[0].intent).setup().get();
        browser.onBackPressed();
        ShadowActivity browserShadow = shadowOf(browser);
        assertEquals(Activity.RESULT_OK, browserShadow.getResultCode());
        // The browser was built separately, so its result code and intent are delivered to main by
        // hand.
        shadow.receiveResult(page[0].intent, browserShadow.getResultCode(), browserShadow.getResultIntent());
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "余额：50.00元".equals(migu.getText().toString());
            }
        }));
    }
}
