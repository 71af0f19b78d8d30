package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.iflytek.ggread.StandInSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start: the splash screen leaves for the main screen when its timer runs out. */
@RunWith(RobolectricTestRunner.class)
public class GuGuAuthActivityTest {

    @Test
    public void splashOpensMainScreen() throws Exception {
        StandInSetup.start();
        GuGuAuthActivity splash = Robolectric.buildActivity(GuGuAuthActivity.class).setup().get();
        Intent next = null;
        // Polls at most 80 times at 100 ms, about eight seconds, idling the main looper so the
        // timer's posted work runs; getNextStartedActivity takes the intent off the queue, so the
        // loop keeps the first one it finds.
        for (int i = 0; i < 80 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(GuGuMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
