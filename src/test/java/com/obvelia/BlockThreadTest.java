/*
 * Builds a BlockThread from a separate caller thread and expects the constructor to return only
 * after onThreadReady has received the data passed in. The caller is a daemon joined for at most 5
 * seconds, so a hang fails the test instead of blocking the run. scheduleQuit is called at the end
 * to stop the started thread.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BlockThreadCallback;

/** The SMS and network notices run their dialog on a BlockThread with its own looper. */
@RunWith(RobolectricTestRunner.class)
public class BlockThreadTest {

    @Test
    public void startReturnsOnceTheLooperIsReady() throws Exception {
        // One-element arrays let the anonymous classes hand values back to the test thread.
        final Object[] ready = new Object[1];
        final BlockThread[] started = new BlockThread[1];
        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                started[0] = new BlockThread(RuntimeEnvironment.getApplication(), new BlockThreadCallback() {
                    @Override
                    public void onThreadReady(BlockThread thread, Object data) {
                        ready[0] = data;
                    }
                }, "data", "notice", true);
            }
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        // Still alive after 5 seconds means the constructor never returned.
        assertFalse(caller.isAlive());
        // Read right after the join with no further wait, so the callback must already have run
        // before construction finished.
        assertEquals("data", ready[0]);
        started[0].scheduleQuit();
    }
}
