package com.dravavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * For tests and the example: runs Robolectric's paused main looper, as the host would, while the
 * SDK's background threads answer, until a condition holds or 15 s pass.
 */
public final class MainLooper {

    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // idle runs the callbacks posted so far, and the sleep lets background threads post more.
        // The last check decides the result, so a condition met at the deadline still counts.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
