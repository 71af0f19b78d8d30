/*
 * Logs a user in on one main screen and credits 150 coins through a paid recharge. It then builds
 * a second main screen with the user center open, so the balances load after the coins exist.
 * Finally it waits until both the GuGu and the MiGu balance texts read 150 and both are visible.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** The user center shows the GuGu and the MiGu balance of a China Mobile user. */
@RunWith(RobolectricTestRunner.class)
public class GuGuUserCenterBalanceTest {

    @Test
    public void showsBothBalances() throws Exception {
        StandInServer server = StandInSetup.start();
        GuGuMainActivity first = UserCenterFlow.openUserCenter().get();
        UserCenterFlow.logIn(server, first, "13700137000");
        // addCoins creates a telecom recharge over HTTP on the server and marks it paid with 150
        // coins.
        UserCenterFlow.addCoins(server, SystemInfo.pluginUserlID, 150);

        // A new main screen is built, because the first one loaded its balance before the coins
        // were added.
        final GuGuMainActivity main = UserCenterFlow.showUserCenter().get();
        final TextView gugu = (TextView) main.findViewById(R.id.tv_gugudou);
        final TextView migu = (TextView) main.findViewById(R.id.balance_migu);
        // Both texts must match at once; waitFor gives the balance requests about eight seconds.
        assertTrue(UserCenterFlow.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "余额：150书豆".equals(gugu.getText().toString())
                        && "余额：150.00元".equals(migu.getText().toString());
            }
        }));
        assertEquals(View.VISIBLE, gugu.getVisibility());
        // The MiGu pay row must be visible as well as its balance.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pay_migu).getVisibility());
    }
}
