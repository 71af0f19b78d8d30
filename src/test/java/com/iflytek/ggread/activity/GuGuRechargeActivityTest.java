/*
 * Drives three recharge routes end to end under Robolectric. Each test logs in through the user
 * center, opens GuGuRechargeActivity from the pay row, taps one of its three nodes and follows the
 * screen that node starts. It then checks that polling leaves everything open while the recharge
 * is unpaid on the server. Only after that does it mark the recharge paid with 100 coins and wait
 * for the screens to finish and the balance to update. The success counter is fed by a
 * LocalBroadcastManager receiver that loggedIn registers, so every test calls loggedIn before
 * asserting on it.
 */
package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.UserCenterFlow.latestDialog;
import static com.iflytek.ggread.activity.UserCenterFlow.next;
import static com.iflytek.ggread.activity.UserCenterFlow.openUserCenter;
import static com.iflytek.ggread.activity.UserCenterFlow.run;
import static com.iflytek.ggread.activity.UserCenterFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.pay.activity.PayConfirmActivity;
import com.iflytek.pay.activity.PhoneInputActivity;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Recharge from the user center by each type the server names. The stand-in leaves a
 * recharge unpaid: it stays pending (the query message, no success) until the test marks it paid;
 * then RECHARGE_SUCCESS closes the screens and the user center shows the new balance.
 */
@RunWith(RobolectricTestRunner.class)
public class GuGuRechargeActivityTest {

    /**
     * Counts RECHARGE_SUCCESS broadcasts; a one-element array lets the anonymous receiver in
     * loggedIn increment it, and JUnit builds a new instance per test, so it starts at zero in
     * each.
     */
    private final int[] successes = new int[1];

    /** No carrier SIM: the phone number is asked for, and the recharge is paid by SMS. */
    @Test
    public void smsRechargeFromPhoneInput() throws Exception {
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = loggedIn(server, "18600186000");
        main.findViewById(R.id.layout_pay).performClick();
        GuGuRechargeActivity recharge = next(GuGuRechargeActivity.class);
        recharge.findViewById(R.id.first_node).performClick();
        PhoneInputActivity input = next(PhoneInputActivity.class);
        // The phone input screen comes prefilled with the number the user logged in with.
        assertEquals("18600186000", ((EditText) input.findViewById(R.id.account_id_input)).getText().toString());
        input.findViewById(R.id.pay_page_next_btn).performClick();

        // The confirmation dialog appears only after a background answer, so the test waits until
        // the latest dialog has a positive button rather than taking whatever dialog is showing
        // now.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog() != null && latestDialog().findViewById(R.id.dialog_positive) != null;
            }
        });
        latestDialog().findViewById(R.id.dialog_positive).performClick();
        // Robolectric's ShadowSmsManager records texts instead of sending them; the last one is
        // the text sent by the positive button just clicked.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658000", sms.getDestinationAddress());
        // The SMS body is "CZ" followed by the recharge id, so dropping the two-character prefix
        // gives the id the server knows, e.g. "CZ42" gives "42".
        String rechargeId = sms.getText().substring("CZ".length());

        staysPending(input);
        // The 100 coins credited here are what paidAndShown expects to see in the balance text.
        assertTrue(server.markRechargePaid(rechargeId, 100));
        paidAndShown(main, input, recharge);
    }

    /** A China Unicom SIM: the server's code is typed in, and the state is polled after it. */
    @Test
    public void verifyCodeRecharge() throws Exception {
        // The operator is set before StandInSetup.start and before any screen is built.
        setSim("46001");
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = loggedIn(server, "18600186001");
        main.findViewById(R.id.layout_pay).performClick();
        GuGuRechargeActivity recharge = next(GuGuRechargeActivity.class);
        recharge.findViewById(R.id.second_node).performClick();
        PayConfirmActivity confirm = next(PayConfirmActivity.class);
        // The recharge id is taken from the RechargeRecord extra that started PayConfirmActivity,
        // not from the screen.
        String rechargeId = ((RechargeRecord) confirm.getIntent().getSerializableExtra("record")).getId();

        ((EditText) confirm.findViewById(R.id.edt_code)).setText("123456");
        confirm.findViewById(R.id.btn_confirm).performClick();
        staysPending(confirm);
        assertTrue(server.markRechargePaid(rechargeId, 100));
        paidAndShown(main, confirm, recharge);
    }

    /** A China Telecom SIM: the server's page opens in the browser while the state is polled. */
    @Test
    public void wapRecharge() throws Exception {
        setSim("46003");
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = loggedIn(server, "13300133000");
        main.findViewById(R.id.layout_pay).performClick();
        GuGuRechargeActivity recharge = next(GuGuRechargeActivity.class);
        recharge.findViewById(R.id.third_node).performClick();
        GuGuBrowserActivity browser = next(GuGuBrowserActivity.class);
        String url = browser.getIntent().getStringExtra("url");
        // The assertion message is the URL itself, so a failure shows what was opened.
        assertTrue(url, url.startsWith(server.baseUrl() + StandInServer.PAY_WAP_PATH));

        // No progress dialog is checked on this route; five seconds of polling must only leave the
        // recharge screen open and produce no broadcast.
        run(5000);
        assertFalse(recharge.isFinishing());
        assertEquals(0, successes[0]);
        // The recharge id is everything after "rechargeid=" to the end of the URL, e.g.
        // "...?rechargeid=7" gives "7".
        assertTrue(server.markRechargePaid(url.substring(url.indexOf("rechargeid=") + "rechargeid=".length()), 100));
        // The recharge screen is passed as both screens, so only it must finish; the browser's
        // state is not checked.
        paidAndShown(main, recharge, recharge);
    }

    /**
     * Opens a fresh user center with nobody logged in, logs in by phone, then registers the
     * success counter on the main screen's LocalBroadcastManager.
     */
    private GuGuMainActivity loggedIn(StandInServer server, String phone) throws Exception {
        GuGuMainActivity main = openUserCenter().get();
        UserCenterFlow.logIn(server, main, phone);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes[0]++;
            }
        }, new IntentFilter("com.iflytek.ggread.action.RECHARGE_SUCCESS"));
        return main;
    }

    private static void setSim(String operator) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
    }

    /** Unpaid: several polls later the screen still shows the query message and nothing succeeded. */
    private void staysPending(Activity screen) throws Exception {
        // run sleeps five seconds and then advances the main looper by the same virtual time, so
        // any polling timers due in that span fire.
        run(5000);
        // The latest dialog is expected to be the progress dialog; if none was ever shown, dialog
        // is null and the next line throws.
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在查询充值结果…",
                ((TextView) dialog.findViewById(R.id.progressMessageView)).getText().toString());
        assertFalse(screen.isFinishing());
        assertEquals(0, successes[0]);
    }

    private void paidAndShown(GuGuMainActivity main, final Activity screen, final Activity recharge)
            throws Exception {
        final TextView balance = (TextView) main.findViewById(R.id.tv_gugudou);
        // waitFor retries for about eight seconds and returns false on timeout, which assertTrue
        // turns into a failure.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing() && recharge.isFinishing()
                        && "余额：100书豆".equals(balance.getText().toString());
            }
        }));
        // Exactly one broadcast is expected, so a success sent twice for one recharge fails here.
        assertEquals(1, successes[0]);
    }
}
