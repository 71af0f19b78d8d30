/*
 * Walks the feedback screen through blank content, a failed send and a successful send, using
 * StandInServer.lastFeedback() to see what reached the server. Whitespace-only content must be
 * refused before any request is made. The failed send uses a port that was just freed, and a
 * successful send must finish the screen and carry the content, the contact and a version as form
 * fields.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.StandInSetup;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;

import standin.StandInServer;

/** Feedback: content and contact go to feedback.ajax; blank content, failure and success texts. */
@RunWith(RobolectricTestRunner.class)
public class GuGuFeedBackActivityTest {

    @Test
    public void sendFeedback() throws Exception {
        StandInServer server = StandInSetup.start();
        // As GuGuFeedBackActivity.start(context) from the user center.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuGuFeedBackActivity.class)
                .putExtra("content", "");
        GuGuFeedBackActivity feedback = Robolectric.buildActivity(GuGuFeedBackActivity.class, intent).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.edt_content);
        EditText contact = (EditText) feedback.findViewById(R.id.feedback_edt_contact);
        View send = feedback.findViewById(R.id.btn_send);
        // Kept by reference so that assertSame can prove the whitespace-only submit recorded
        // nothing new.
        Map<String, String> before = server.lastFeedback();

        content.setText("   ");
        send.performClick();
        waitForToast("内容不能为空");
        assertSame(before, server.lastFeedback());

        content.setText("听书很好");
        contact.setText("qq 20240601");
        // Binding port 0 makes the OS pick a free port; closing it leaves a port that nothing
        // listens on, so the send is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        VersionInfo.setSeverAddress("http://127.0.0.1:" + closed.getLocalPort());
        try {
            send.performClick();
            waitForToast("a~o~发送失败，请重试");
        } finally {
            StandInSetup.start();
        }
        assertFalse(feedback.isFinishing());

        send.performClick();
        waitForToast("biu~提交成功");
        assertTrue(feedback.isFinishing());
        Map<String, String> sent = server.lastFeedback();
        assertEquals("听书很好", sent.get("content"));
        assertEquals("qq 20240601", sent.get("contact"));
        assertEquals("1.0", sent.get("version"));
    }

    /**
     * Unlike a wait for any toast, this one waits for one exact text, so an older toast does not
     * end it early. After 50 polls of 100 ms with main-looper idles, the assertion reports
     * whatever text was last shown.
     */
    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
