/*
 * Logs in from the user center with an SMS code, passing through each refusal first. The order is
 * no phone number, then no code, then a wrong code, then the code StandInServer recorded for the
 * phone. That code is delivered as an SMS broadcast, and the screen must copy it into the code
 * box. UserCenterFlow opens the user center, picks the next started activity and polls conditions.
 * Success is judged by a local LOGIN_SUCCESS broadcast, the screen finishing, the saved settings,
 * SystemInfo's fields and the user center's account line.
 */
package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.UserCenterFlow.next;
import static com.iflytek.ggread.activity.UserCenterFlow.openUserCenter;
import static com.iflytek.ggread.activity.UserCenterFlow.run;
import static com.iflytek.ggread.activity.UserCenterFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Log in from the user center with the code from the SMS, and the refusals on the way. */
@RunWith(RobolectricTestRunner.class)
public class GuGuLoginActivityTest {

    private static final String PHONE = "13800138000";

    @Test
    public void logInWithCodeFromSms() throws Exception {
        final StandInServer server = StandInSetup.start();
        GuGuMainActivity main = openUserCenter().get();
        // Held now because the final checks read this fragment's view after the login screen has
        // closed.
        final View center = UserCenterFlow.userCenter(main).getView();
        main.findViewById(R.id.btn_login).performClick();
        final GuGuLoginActivity login = next(GuGuLoginActivity.class);
        final EditText phone = (EditText) login.findViewById(R.id.edt_phone_num);
        final EditText code = (EditText) login.findViewById(R.id.edt_code);

        phone.setText("");
        login.findViewById(R.id.btn_get_code).performClick();
        run(50);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        phone.setText(PHONE);
        login.findViewById(R.id.btn_login).performClick();
        run(50);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());

        // With a number entered, the server records a code for it. Waiting for both the code and
        // the toast makes sure the request has finished before the button state is checked.
        login.findViewById(R.id.btn_get_code).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastLoginCode(PHONE) != null
                        && "请等待接收验证码短信！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());

        // Picks a code certain to differ from the server's: "9999" if the server's is "0000",
        // otherwise "0000". The login must therefore fail with the wrong-or-expired text, and the
        // screen stays open.
        code.setText("0000".equals(server.lastLoginCode(PHONE)) ? "9999" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(login.isFinishing());

        // Wraps the server's real code in message text; the next assertion shows the screen
        // extracted it into the code box, which the final login then submits.
        RuntimeEnvironment.getApplication().sendBroadcast(smsReceived(
                "【书城】" + server.lastLoginCode(PHONE) + "（登录验证码，3分钟有效）"));
        run(50);
        assertEquals(server.lastLoginCode(PHONE), code.getText().toString());

        // A one-element array lets the anonymous receiver set a flag the test can read. It is
        // registered before the login click so the broadcast is not missed.
        final boolean[] loggedIn = new boolean[1];
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedIn[0] = true;
            }
        }, new IntentFilter("com.iflytek.ggread.action.LOGIN_SUCCESS"));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        assertTrue(loggedIn[0]);
        // The login must save user ID, phone and token in IflySetting and match them to
        // SystemInfo's static fields.
        IflySetting setting = IflySetting.getInstance();
        assertEquals(SystemInfo.pluginUserlID, setting.getString("pluginUserlID"));
        assertEquals(PHONE, setting.getString("userAccount"));
        assertEquals(SystemInfo.pluginToken, setting.getString("pluginToken"));
        assertTrue(SystemInfo.isLogin());
        // Read from the fragment view held earlier: the account line shows the user ID and the
        // login button is made invisible rather than gone.
        TextView account = (TextView) center.findViewById(R.id.tv_userid);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals("账号：" + SystemInfo.pluginUserlID, account.getText().toString());
        assertEquals(View.INVISIBLE, center.findViewById(R.id.btn_login).getVisibility());
    }

    /** SMS_RECEIVED as the phone delivers it: one GSM SMS-DELIVER PDU with the text in UCS-2. */
    static Intent smsReceived(String text) {
        // UTF-16BE gives two bytes per character, so body.length is already the user-data length
        // in octets that UCS-2 coding expects.
        byte[] body = text.getBytes(Charset.forName("UTF-16BE"));
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(6); // sender: 6 digits, 106900
        pdu.write(0x81);
        pdu.write(0x01);
        pdu.write(0x96);
        pdu.write(0x00);
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        byte[] time = {0x42, 0x10, 0x11, 0x21, 0x43, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        // Written as a single byte, so the encoded text must stay short enough to fit in one.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // "pdus" holds the array of raw PDUs and "format" names 3GPP encoding, the two extras read
        // when parsing an incoming SMS.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
