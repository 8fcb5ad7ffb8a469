package com.lannoro.vis.eagaudioimage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, as the app's host would, until the background work it waits on is seen. */
public final class Loop {
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms looper time and 10 ms real sleep; the sleep lets the
        // background thread run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not seen in 5 s");
    }
}
