/*
 * Test helpers shared by the Robolectric tests: one call starts or reuses the shared server, and
 * two waits drive the main looper while OkHttp works on its own threads. Robolectric runs
 * main-looper work only when told to, so both waits idle it on every pass. Without that, the
 * callbacks that network replies post would never run.
 */
package com.eldaren.prints.partsmall;

import android.os.Looper;

import com.eldaren.okhttp.HttpClientManager;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import partsserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement server, started once, and waiting on the main looper. */
public final class AppTest {
    private AppTest() {
    }

    /**
     * Starts the server once, and lets ButterKnife's click listeners take clicks again: they take
     * one click until a runnable posted on the main looper lets clicks through, so a test that
     * ends right after a click would leave clicks off for the next test.
     */
    public static StubServer server() {
        try {
            // The field is static, so it is set with a null target.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        try {
            return StubServer.startShared();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits until every request sent has been answered and its answer handled. */
    public static void settle() {
        Dispatcher dispatcher = HttpClientManager.getInstance().getOkHttpClient().dispatcher();
        // Handling a reply on the looper can send a new request, so the loop repeats until a
        // looper pass leaves no call running.
        do {
            waitUntil("requests answered", () -> dispatcher.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() > 0);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Deadline 15000 ms from the start; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms sleep gives OkHttp's threads time to run between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
