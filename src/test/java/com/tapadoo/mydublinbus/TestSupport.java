/*
 * Shared base for the Robolectric tests. Before a test class runs, it starts the RTPI and weather
 * stub servers once per JVM and publishes their URLs as system properties, which must happen
 * before the application boots. Waiting means repeatedly idling the main looper and polling a
 * condition. Background work counts as done only when the AsyncTask pool and the default coroutine
 * dispatcher both look idle twice in a row. After each test, reset waits for that work and then
 * clears the app's static state and the shadows' recorded lists.
 */
package com.tapadoo.mydublinbus;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.api.LiveBusTimeDataCache;
import com.tapadoo.mydublinbus.data.MyDublinBusContentProvider;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;
import com.tapadoo.mydublinbus.ui.widget.WidgetUpdateService;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Dispatchers;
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
        // The property doubles as a started flag, so a later test class in the same JVM reuses the
        // running servers. Synchronized keeps two classes from starting them twice.
        if (System.getProperty("mydublinbus.rtpi.url") == null) {
            System.setProperty("mydublinbus.rtpi.url", RtpiServer.start().url());
            System.setProperty("mydublinbus.weather.url", WeatherServer.start().url());
        }
    }

    /** Waits for the screens the app seeds in the background at start, 614 then 1934, and for the rest of that seeding (Room, data layer). */
    public static void waitForDemoScreens() {
        waitUntil(() -> {
            StringBuilder stops = new StringBuilder();
            // Builds the screens' stop ids in screenOrder, for example "614,1934," once both are
            // in. An extra or out-of-order screen never matches, and the wait times out.
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Screens.contentUri, null, null, null, "screenOrder")) {
                while (c.moveToNext()) {
                    stops.append(c.getString(c.getColumnIndexOrThrow("stopId"))).append(',');
                }
            }
            return stops.toString().equals("614,1934,");
        });
        // The screens appear before the rest of the seeding finishes, so background work is waited
        // for as well.
        waitForBackgroundWork();
    }

    /**
     * Runs the main looper until the app's background work is done: no AsyncTask on its pool and no coroutine on
     * Dispatchers.Default running or queued (read from its scheduler's summary), on two looks in a row, so that a
     * task just handed to a waking thread, and work started by results posted back, are waited for too.
     */
    public static void waitForBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The scheduler is a private field, and its toString summary is the only idle signal read.
        // The string checks below therefore depend on that summary's exact wording.
        Object coroutines = ReflectionHelpers.getField(Dispatchers.getDefault(), "coroutineScheduler");
        int[] idleLooks = {0};
        waitUntil(() -> {
            String state = coroutines.toString();
            // Idle means no active or queued AsyncTask, and zero CPU and blocking coroutine
            // workers with every queue empty.
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && state.contains("CPU = 0, blocking = 0,")
                    && state.contains("running workers queues = [], global CPU queue size = 0, global blocking queue size = 0,");
            // Any busy look resets the count, so the two idle looks must be consecutive. Each look
            // follows a looper idle and a 20 ms sleep.
            idleLooks[0] = idle ? idleLooks[0] + 1 : 0;
            return idleLooks[0] == 2;
        });
    }

    /** Runs the main looper until the condition holds (30 s at most, for a busy machine). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is checked after the condition, so a condition that first holds on the last
        // look still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs tasks posted to the main thread first, so results handed back by background
            // work are delivered before the check.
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
     * Waits for the app's background work, then drops what the app keeps in static fields, as a new process would:
     * the provider's database helper, android-job's JobManager (with the old Application's creators), the live-times
     * cache, the widget's bus times and the stand-in data layer's items.
     */
    public static void reset() {
        waitForBackgroundWork();
        // Called on a new instance, so it acts on the provider state shared by all instances.
        new MyDublinBusContentProvider().shutdown();
        // Read straight from the static field, and destroyed only when a manager was made.
        JobManager jobManager = ReflectionHelpers.getStaticField(JobManager.class, "instance");
        if (jobManager != null) {
            ReflectionHelpers.callInstanceMethod(jobManager, "destroy");
        }
        // A fresh cache, built through its constructor by reflection, replaces the old one.
        ReflectionHelpers.setStaticField(LiveBusTimeDataCache.class, "instance", ReflectionHelpers.callConstructor(LiveBusTimeDataCache.class));
        WidgetUpdateService.FlipperRemoteViewsFactory.clearBusTimes();
        ShadowBackupRequests.changed.clear();
        ShadowSyncStatusContentResolver.observers.clear();
        // Swapping in a new empty map drops every data item, so the next test starts with none
        // from this one.
        ReflectionHelpers.setField(Wearable.getDataClient(null), "items", new ConcurrentHashMap<>());
    }
}
