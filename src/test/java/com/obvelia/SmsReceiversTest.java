/*
 * Sends an SMS through SystemInfo.SendSMSMessage and follows its two report PendingIntents. Both
 * must be immutable and addressed to the app's package. Firing the sent report shows a toast; the
 * receiver matched by the delivered report must be AcceptReceiver, and firing that report shows no
 * toast.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.iflytek.business.common.serverinterface.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** SMS reports: the sent and delivered PendingIntents of SystemInfo reach SendReceiver and AcceptReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiversTest {

    @Test
    public void sentAndDeliveredReportsReachTheirReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SIM is made ready before sending, the state in which the next line expects
        // SendSMSMessage to return true.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SystemInfo.SendSMSMessage(app, "10658000", "reg"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658000", sms.getDestinationAddress());
        PendingIntent sent = sms.getSentIntent();
        PendingIntent delivered = sms.getDeliveryIntent();
        // Android 12+ refuses a PendingIntent that is neither immutable nor mutable, and Android 8+
        // gives a manifest receiver only the broadcasts addressed to its app.
        for (PendingIntent report : new PendingIntent[] { sent, delivered }) {
            assertTrue(shadowOf(report).isImmutable());
            assertEquals(app.getPackageName(), shadowOf(report).getSavedIntent().getPackage());
        }

        // Idling the main looper lets the receiver for the sent report run and record its toast.
        sent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

        // Reset so the zero count below covers only the delivered report.
        ShadowToast.reset();
        BroadcastReceiver accept = null;
        // Keeps the last receiver the app has for the delivered intent.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(shadowOf(delivered).getSavedIntent())) {
            accept = receiver;
        }
        assertTrue(accept instanceof AcceptReceiver);
        delivered.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
