/*
 * Tests for the main pager activity. There is one page per screen in screenOrder followed by Help,
 * or NoStops then Help when no screens exist. The last selected page is restored from preferences
 * unless the widget extra names a stop, and the tilt controller exists only while Help is shown.
 * Further tests cover weather Volley threads ending at pause, tilt recalibration after a restart,
 * and the night-only star view. start waits for the adapter's listLoaded flag, because until then
 * the pages do not include the screens.
 */
package com.tapadoo.mydublinbus.ui.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.api.LiveBusTimeDataCache;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.activity.FindStopActivity;
import com.tapadoo.mydublinbus.ui.activity.ManageStopsActivity;
import com.tapadoo.mydublinbus.ui.fragment.real_time_stops.StopRtiFragment;
import com.tapadoo.mydublinbus.ui.views.StarView;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Before
    public void seeded() {
        // Every test begins with the demo screens 614 and 1934 in place.
        waitForDemoScreens();
    }

    @Test
    public void pagesFollowScreenOrderThenHelpAndFabsOpenScreens() {
        ContentValues first = new ContentValues();
        // Giving 1934 screenOrder 0 moves it ahead of 614.
        first.put("screenOrder", 0);
        resolver().update(MyDublinBusContract.Screens.contentUri, first, "stopId = 1934", null);
        MainActivity activity = start(new Intent());
        // pages reports a stopId for each StopRtiFragment page and the class name for any other
        // page.
        assertEquals(Arrays.asList("1934", "614", "HelpFragment"), pages(activity));

        activity.findViewById(R.id.action_addStop).performClick();
        assertEquals(FindStopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitUntil(() -> true);
        activity.findViewById(R.id.action_editStops).performClick();
        assertEquals(ManageStopsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noScreensGiveNoStopsPageThenHelp() {
        resolver().delete(MyDublinBusContract.Screens.contentUri, null, null);
        assertEquals(Arrays.asList("NoStopsFragment", "HelpFragment"), pages(start(new Intent())));
    }

    @Test
    public void opensLastPageUnlessTheWidgetNamesAStopAndTiltsOnlyOnHelp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the activity reads page 2 when it is created.
        prefs.edit().putInt("lastPageSelected", 2).commit();
        MainActivity activity = start(new Intent());
        ViewPager pager = activity.findViewById(R.id.pager);
        // Page 2 is Help, after the two screens, and only there is a tilt controller created.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(ReflectionHelpers.getField(activity, "tiltController"));
        // Moving to page 1 saves 1 as the last page and removes the tilt controller.
        pager.setCurrentItem(1, false);
        assertEquals(1, prefs.getInt("lastPageSelected", -1));
        assertNull(ReflectionHelpers.getField(activity, "tiltController"));

        // The widget's stop name selects Morning's page 0 even though the saved page is now 1.
        MainActivity fromWidget = start(new Intent().putExtra("com.tapadpp.mydublinbus.stop_name", "MORNING"));
        assertEquals(0, ((ViewPager) fromWidget.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void comingBackKeepsThePageAndEachWeatherQueueStopsAtPause() {
        LiveBusTimeDataCache.getInstance(RuntimeEnvironment.getApplication()); // its queue lives on
        // Snapshot of Volley dispatcher threads that already existed, including those of the
        // cache's queue.
        Set<Thread> before = volleyThreads();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = c.get().findViewById(R.id.pager);
        TestSupport.waitUntil(() -> ReflectionHelpers.getField(pager.getAdapter(), "listLoaded"));
        pager.setCurrentItem(1, false);
        // A full stop and restart keeps page 1 selected.
        c.pause().stop().start().resume();
        assertEquals(1, pager.getCurrentItem());
        c.pause();
        // After pause there must be no running loaders and no Volley dispatcher thread beyond
        // those in the snapshot.
        TestSupport.waitUntil(() -> !c.get().getSupportLoaderManager().hasRunningLoaders() && before.containsAll(volleyThreads()));
    }

    @Test
    public void tiltCalibratesAgainWhenStartedAfterAStop() {
        // A one-element array lets the lambda count scroll callbacks.
        int[] scrolls = {0};
        TiltScrollController tilt = new TiltScrollController(
                (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE), () -> scrolls[0]++);
        tilt.start();
        hold(tilt, -2.5); // held still, facing south-west
        tilt.stop();
        // Restarting calibrates again, so holding the same azimuth afterwards gives no scroll.
        tilt.start();
        hold(tilt, -2.5);
        assertEquals(0, scrolls[0]);
        tilt.stop();
        tilt.start();
        // Calibrated at 0.5 rad, then turned to -1.6 rad, a change of 2.1 rad that must cause at
        // least one scroll.
        hold(tilt, 0.5);
        hold(tilt, -1.6);
        assertTrue(scrolls[0] > 0);
    }

    /** Three readings of a phone lying flat with its top towards the given azimuth (radians). */
    private static void hold(TiltScrollController tilt, double azimuth) {
        for (int i = 0; i < 3; i++) {
            // The accelerometer reports gravity on z only, meaning the phone lies flat.
            tilt.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.81f}).build());
            // The field's horizontal part is rotated by the azimuth: at 0 it is (0, 40, -30), and
            // at π/2 it is (-40, 0, -30).
            tilt.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD),
                    new float[]{(float) -Math.sin(azimuth) * 40, (float) Math.cos(azimuth) * 40, -30}).build());
        }
    }

    private static Set<Thread> volleyThreads() {
        // Dispatcher threads are recognised by Volley's own thread classes.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).collect(Collectors.toSet());
    }

    @Test
    public void rainAndCloudsFromTheWeatherAndStarsOnlyAtNight() {
        // The singleton's period is set by reflection. With 2 the star view is shown, and with 0
        // it is GONE.
        ReflectionHelpers.setField(TimeOfDay.getInstance(), "period", 2);
        MainActivity night = start(new Intent());
        Object particles = ((LinearLayout) night.findViewById(R.id.particleViewContainer)).getChildAt(0);
        Object clouds = ((LinearLayout) night.findViewById(R.id.cloudViewContainer)).getChildAt(0);
        // Clouds are filled in asynchronously, so their count of 10 is polled. The particle view
        // shows 100 particles with snow mode off.
        TestSupport.waitUntil(() -> (int) ReflectionHelpers.getField(clouds, "cloudCount") == 10);
        assertEquals(100, (int) ReflectionHelpers.getField(particles, "particleCount"));
        assertEquals(false, ReflectionHelpers.getField(particles, "snowMode"));
        LinearLayout stars = night.findViewById(R.id.starViewContainer);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertTrue(stars.getChildAt(0) instanceof StarView);

        // The singleton keeps its state across activities, so the period is changed before the
        // next start.
        ReflectionHelpers.setField(TimeOfDay.getInstance(), "period", 0);
        assertEquals(View.GONE, start(new Intent()).findViewById(R.id.starViewContainer).getVisibility());
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // listLoaded is set once the screens have loaded; without this wait, pages would miss the
        // stop pages.
        TestSupport.waitUntil(() -> ReflectionHelpers.getField(pager.getAdapter(), "listLoaded"));
        return activity;
    }

    private static List<String> pages(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // instantiateItem returns the fragment for each position, so pages can read each
            // fragment's arguments.
            Object page = pager.getAdapter().instantiateItem(pager, i);
            pages.add(page instanceof StopRtiFragment ? String.valueOf(((StopRtiFragment) page).getArguments()
                    .<ScreenInformation>getParcelable("com.tapadoo.mydublinbus.SCREENINFO").getStopId())
                    : page.getClass().getSimpleName());
        }
        return pages;
    }
}
