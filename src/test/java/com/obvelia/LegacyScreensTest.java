package com.obvelia;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy screens that nothing starts stay in the build and in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    @Test
    public void legacyScreensAreDeclared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Listed by class, so removing one of these activities breaks the compile, and dropping it
        // from the manifest fails the test.
        Class<?>[] screens = { ObveLiaMainActivity.class, ObveLiaRecommendActivity.class, ObveLiaDialogActivity.class,
                ObveLiaDoodleActivity.class, SelectUserNumberActivity.class };
        for (Class<?> screen : screens) {
            // Throws NameNotFoundException for a screen the manifest does not declare.
            app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
        }
    }
}
