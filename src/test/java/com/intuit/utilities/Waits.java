/*
 * Polling helpers for the platform tests: take and until alternate between draining the main
 * looper and waiting, and off runs a call on one shared background thread. Each gives up with a
 * test failure when its limit runs out.
 */
package com.intuit.utilities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.intuit.platform.standin.PlatformStandInServer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits of the platform tests: they keep the main looper running, where Volley and AsyncTask deliver. */
public final class Waits {

    public static PlatformStandInServer.Request take(PlatformStandInServer server) throws InterruptedException {
        // 300 rounds, each with a 50 ms poll, allow about 15 seconds in total.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            PlatformStandInServer.Request request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        fail("no request reached the stand-in");
        return null;
    }

    /**
     * A single thread runs the off calls one at a time, in the order they are submitted.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** Runs the call off the main thread (Room refuses the main thread) and returns its result. */
    public static <T> T off(Callable<T> call) {
        try {
            // Any failure, including the 30-second timeout, is rethrown as an AssertionError.
            return WORKER.submit(call).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 300 rounds, each with a 50 ms sleep, give the condition about 15 seconds plus the time
        // spent idling.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
