package com.tapadoo.mydublinbus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapadoo.mydublinbus.data.MyDublinBusContentProvider;

import java.util.function.BooleanSupplier;

import server.RtpiServer;
import server.WeatherServer;

/** Starts the stub servers once and points the app at them; waits on the main looper for answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Call from @BeforeClass, before the application boots. */
    public static synchronized void startServers() {
        if (System.getProperty("mydublinbus.rtpi.url") == null) {
            System.setProperty("mydublinbus.rtpi.url", RtpiServer.start().url());
            System.setProperty("mydublinbus.weather.url", WeatherServer.start().url());
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The provider keeps its database helper in a static field: close it so the next test starts empty. */
    public static void closeDatabase() {
        new MyDublinBusContentProvider().shutdown();
    }
}
