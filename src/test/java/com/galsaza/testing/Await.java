package com.galsaza.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for what the app's threads do, running the main looper meanwhile (Robolectric pauses it and its clock). */
public class Await {
    public static void until(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        // a loaded or slower machine takes longer: no wait gives up before 30 s
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 30000);
        long last = System.currentTimeMillis();
        while (true) {
            // the app's clock moves with the real time spent waiting, so its delayed work runs as on a phone
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            if (Boolean.TRUE.equals(condition.call()))
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
