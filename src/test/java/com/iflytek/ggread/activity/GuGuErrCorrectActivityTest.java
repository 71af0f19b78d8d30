/*
 * Drives the error-correction screen in Robolectric through three submits in a fixed order. The
 * first has no error type picked. The second has a type picked but the server address set to an
 * unreachable port. The third comes after StandInSetup.start() runs again, which the test relies
 * on to make the server reachable. Each step clears the latest toast, clicks submit, waits for a
 * toast and checks its text, then checks whether the screen is finishing.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

/**
 * Error correction, opened by the page bridge's ErrorCorrect: a type must be picked; the report
 * goes through Feedbacker.syncPostErrCorrect and the ok or fail text shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GuGuErrCorrectActivityTest {

    /**
     * Polls up to 50 times, 100 ms apart, idling the main looper each round so that posted work
     * runs. It stops as soon as any toast exists, so a toast left from an earlier step would end
     * the wait at once; that is why the later steps call ShadowToast.reset() first. It asserts
     * nothing and simply returns after about five seconds.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void errorCorrectionNeedsATypeAndShowsTheServersAnswer() throws Exception {
        StandInSetup.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuGuErrCorrectActivity.class)
                .putExtra("bookId", "1001");
        GuGuErrCorrectActivity activity = Robolectric.buildActivity(GuGuErrCorrectActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edt_content)).setText("第二章有错字");

        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast();
        assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());

        // With the server out of reach the fail text shows and the screen stays.
        VersionInfo.setSeverAddress("http://127.0.0.1:1");
        ShadowToast.reset();
        // Ticking a type gets past the first refusal, and the box stays ticked for the final
        // submit.
        activity.findViewById(R.id.cb_type_content).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast();
        assertEquals("提交失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.isFinishing());

        // Starting again points the address back at a running server, so the same ticked submit
        // now succeeds and finishes the screen.
        StandInSetup.start();
        ShadowToast.reset();
        activity.findViewById(R.id.btn_submit).performClick();
        waitForToast();
        assertEquals("提交成功，感谢您的纠错", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
