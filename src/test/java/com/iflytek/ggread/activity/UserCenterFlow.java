package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.fragment.GuGuUserCenterFragment;
import com.mftxtxs.novel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Steps the account tests share: the start command's user center tab, and a login through it. */
public final class UserCenterFlow {

    /**
     * Static steps only; never instantiated.
     */
    private UserCenterFlow() {
    }

    /** Lets background threads answer and the main looper run what is due, timers included. */
    static void run(long millis) throws InterruptedException {
        // The sleep gives background threads real time to answer. idleFor then moves the paused
        // main looper's clock by the same span, so timers due in it run.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs until the condition holds, at most about eight seconds. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 80 rounds of run(100) is about eight seconds of sleep and of looper time. One last check
        // follows the loop. It returns false instead of failing, so callers that care assert the
        // result.
        for (int i = 0; i < 80; i++) {
            if (condition.call()) {
                return true;
            }
            run(100);
        }
        return condition.call();
    }

    /** The main screen with its user center tab open, nobody logged in (as after a fresh start). */
    public static ActivityController<GuGuMainActivity> openUserCenter() throws Exception {
        // These static fields can still hold a login from an earlier test; they are cleared before
        // the screen is built.
        SystemInfo.pluginUserlID = null;
        SystemInfo.userAccount = null;
        SystemInfo.pluginToken = null;
        return showUserCenter();
    }

    /** The main screen with its user center tab open. */
    static ActivityController<GuGuMainActivity> showUserCenter() throws Exception {
        ActivityController<GuGuMainActivity> main = Robolectric.buildActivity(GuGuMainActivity.class).setup();
        // The run after the click lets the tab's fragment attach and its first work go out.
        main.get().findViewById(R.id.tab_user_center).performClick();
        run(100);
        return main;
    }

    static GuGuUserCenterFragment userCenter(GuGuMainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuUserCenterFragment) {
                return (GuGuUserCenterFragment) fragment;
            }
        }
        // Null when no user center fragment is attached.
        return null;
    }

    /** Builds the activity the app has just started, with the intent it started it with. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // An array so the anonymous Callable can hand the intent out.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes what it returns, so each next() consumes one
                // start. A start left over from earlier would be taken here and fail the class
                // check.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull("no activity started", started[0]);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() takes the built activity through create, start and resume.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Logs in from the user center's login button with the code the stand-in sent. */
    public static void logIn(StandInServer server, GuGuMainActivity main, final String phone) throws Exception {
        main.findViewById(R.id.btn_login).performClick();
        GuGuLoginActivity login = next(GuGuLoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_phone_num)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        // Final copies for use inside the anonymous Callables.
        final StandInServer s = server;
        final View getCode = login.findViewById(R.id.btn_get_code);
        // The code request has come back once its countdown runs.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.lastLoginCode(phone) != null && !getCode.isEnabled();
            }
        }));
        ((EditText) login.findViewById(R.id.edt_code)).setText(server.lastLoginCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        final Activity l = login;
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return l.isFinishing();
            }
        }));
    }

    /** Gives the user coins the way a paid recharge does: a recharge made and marked paid here. */
    public static void addCoins(StandInServer server, String userId, int coins) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl()
                + StandInServer.MIGU_PATH + "/recharge/creation").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // Price and carrier are fixed. The coins credited are whatever markRechargePaid is given,
        // not the price.
        out.write(("price=1&carrier=telecom&userid=" + userId).getBytes("UTF-8"));
        out.close();
        // The "\\A" delimiter makes next() return the whole body.
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        // The body must hold data.rechargeId; otherwise JSONObject throws.
        String rechargeId = new JSONObject(in.next()).getJSONObject("data").getString("rechargeId");
        in.close();
        assertTrue(server.markRechargePaid(rechargeId, coins));
    }

    /** The dialog shown last, or null. */
    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
