/*
 * Drives the app under Robolectric from its first activity onward and takes screenshots. start
 * builds each activity, polls up to six seconds for the activity it launches, saves its screen,
 * clicks through any bottom tabs, then moves on to the launched activity, for at most ten
 * activities. run advances time by sleeping and idling the main looper. save lays out the window
 * at 480x800 and writes it as a PNG.
 */
package com.iflytek.ggread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app as Android would, under Robolectric, on the stand-in
 * server. It launches the manifest's launcher activity, lets its timers run, follows each
 * activity the app starts, and saves a PNG of each screen under target/screens.
 * Not part of the default test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInSetup.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The chain starts at GuGuAuthActivity with the manifest's launch intent; later steps use
        // the class named by each started intent.
        Class<? extends Activity> next = GuGuAuthActivity.class;
        Intent intent = launch;
        for (int n = 1; next != null && n <= 10; n++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(next, intent).setup();
            Activity activity = controller.get();
            System.out.println("Started " + activity.getClass().getName());
            Intent started = null;
            // Polls every 100 ms for up to 60 rounds, so an activity that starts nothing within
            // about 6 seconds ends the chain after its screens are saved.
            for (int i = 0; i < 60 && started == null; i++) {
                run(100);
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            save(activity, n, "");
            // Activities without tab_group give null and skip the tab loop. Each tab gets 3
            // seconds to load before its screenshot is taken.
            RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.tab_group);
            for (int t = 0; tabs != null && t < tabs.getChildCount(); t++) {
                tabs.getChildAt(t).performClick();
                run(3000);
                save(activity, n, "-tab" + t);
            }
            // A started intent without a component, such as an implicit one, also ends the chain.
            if (started == null || started.getComponent() == null) {
                break;
            }
            next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            intent = started;
        }
    }

    /** Lets background threads and the main looper run for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Sleeping lets real background threads progress, while idle runs the main-looper tasks
        // that are due; 3000 ms means 30 rounds.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(Activity activity, int n, String part) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = 480, height = 800;
        // EXACTLY specs fix the size, so the screenshot is 480x800 regardless of the emulated
        // display.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // With n 2 and part "-tab1", the file is named 2-<activity simple name>-tab1.png, so
        // screenshots sort in visiting order.
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + part + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + file);
    }
}
