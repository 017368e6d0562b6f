/*
 * Static helpers for tests: startServer calls StandInServer.ensureRunning and rethrows any failure
 * unchecked, and waitUntil polls a condition while draining the main looper.
 */
package com.cyrotia.audioguide;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server, and waiting for work that the app does off the main
 * thread.
 */
public final class AppTest {
    private AppTest() {
    }

    public static void startServer() {
        try {
            StandInServer.ensureRunning();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Runs the main looper until the condition holds
    public static void waitUntil(BooleanSupplier condition) {
        // Twenty seconds from now; past that the loop fails the test instead of spinning forever.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs main-thread work posted by background tasks, which the condition may
            // depend on; the short sleep lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
