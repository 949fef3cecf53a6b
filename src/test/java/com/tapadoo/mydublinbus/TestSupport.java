package com.tapadoo.mydublinbus;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.tapadoo.mydublinbus.api.LiveBusTimeDataCache;
import com.tapadoo.mydublinbus.data.MyDublinBusContentProvider;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.RtpiServer;
import server.WeatherServer;

/**
 * Base of the app's tests: starts the stub servers once and points the app at them, resets the app's static state
 * after each test, and waits on the main looper for answers.
 */
public abstract class TestSupport {

    /** Before the application boots. */
    @BeforeClass
    public static synchronized void startServers() {
        if (System.getProperty("mydublinbus.rtpi.url") == null) {
            System.setProperty("mydublinbus.rtpi.url", RtpiServer.start().url());
            System.setProperty("mydublinbus.weather.url", WeatherServer.start().url());
        }
    }

    /** Waits for the screens the app seeds in the background at start: 614, then 1934. */
    public static void waitForDemoScreens() {
        waitUntil(() -> {
            StringBuilder stops = new StringBuilder();
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Screens.contentUri, null, null, null, "screenOrder")) {
                while (c.moveToNext()) {
                    stops.append(c.getString(c.getColumnIndexOrThrow("stopId"))).append(',');
                }
            }
            return stops.toString().equals("614,1934,");
        });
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

    @After
    public void resetAfterTest() {
        reset();
    }

    /**
     * Waits for the app's background work (seeding), then drops what the app keeps in static
     * fields, as a new process would: the provider's database helper, android-job's JobManager (with the old
     * Application's creators) and the live-times cache.
     */
    public static void reset() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        new MyDublinBusContentProvider().shutdown();
        JobManager jobManager = ReflectionHelpers.getStaticField(JobManager.class, "instance");
        if (jobManager != null) {
            ReflectionHelpers.callInstanceMethod(jobManager, "destroy");
        }
        ReflectionHelpers.setStaticField(LiveBusTimeDataCache.class, "instance", ReflectionHelpers.callConstructor(LiveBusTimeDataCache.class));
        ShadowBackupRequests.changed.clear();
        ShadowSyncStatusContentResolver.observers.clear();
    }
}
