/*
 * Logs in through the user center, opens the account page and checks that it shows the user id and
 * phone number. It then taps exit twice. The negative answer keeps the page and the login; the
 * positive one finishes the page and clears the three login values from IflySetting and from
 * SystemInfo's static fields. Finally it pauses and resumes the main screen and checks that the
 * user center shows the logged-out state.
 */
package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.UserCenterFlow.latestDialog;
import static com.iflytek.ggread.activity.UserCenterFlow.next;
import static com.iflytek.ggread.activity.UserCenterFlow.openUserCenter;
import static com.iflytek.ggread.activity.UserCenterFlow.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The account page shows the login, and logging out (after asking) clears it. */
@RunWith(RobolectricTestRunner.class)
public class GuGuUserAccountActivityTest {

    private static final String PHONE = "13900139000";

    @Test
    public void showsAccountAndLogsOut() throws Exception {
        StandInServer server = StandInSetup.start();
        ActivityController<GuGuMainActivity> main = openUserCenter();
        UserCenterFlow.logIn(server, main.get(), PHONE);
        // Read right after login, because the logout later in the test sets
        // SystemInfo.pluginUserlID to null.
        String userId = SystemInfo.pluginUserlID;

        main.get().findViewById(R.id.layout_account).performClick();
        GuGuUserAccountActivity account = next(GuGuUserAccountActivity.class);
        assertEquals(userId, ((TextView) account.findViewById(R.id.tv_userid)).getText().toString());
        assertEquals(PHONE, ((TextView) account.findViewById(R.id.tv_phone)).getText().toString());

        account.findViewById(R.id.tv_exit).performClick();
        Dialog ask = latestDialog();
        assertTrue(ask.isShowing());
        // Declining must change nothing: after run(50) lets the click's posted work run, the page
        // is still open and the user is still logged in.
        ask.findViewById(R.id.dialog_negative).performClick();
        run(50);
        assertFalse(account.isFinishing());
        assertTrue(SystemInfo.isLogin());

        account.findViewById(R.id.tv_exit).performClick();
        // The second time the positive button is taken, which must finish the page and clear the
        // login everywhere below.
        latestDialog().findViewById(R.id.dialog_positive).performClick();
        run(50);
        assertTrue(account.isFinishing());
        IflySetting setting = IflySetting.getInstance();
        // The stored settings and the in-memory SystemInfo fields are checked separately, since
        // either could keep the login.
        assertNull(setting.getString("pluginUserlID"));
        assertNull(setting.getString("userAccount"));
        assertNull(setting.getString("pluginToken"));
        assertNull(SystemInfo.pluginUserlID);
        assertNull(SystemInfo.userAccount);
        assertNull(SystemInfo.pluginToken);

        // Pausing and resuming the main screen makes it read the login state again; afterwards the
        // login button must be visible and the user id hidden.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.tv_userid).getVisibility());
    }
}
