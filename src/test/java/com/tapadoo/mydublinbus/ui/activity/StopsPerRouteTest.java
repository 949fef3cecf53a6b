/*
 * Tests for the route-stops activity, which is opened with a route extra, shows the route's stops
 * grouped into legs titled "origin ⇢ destination", and starts StopsPerRouteService when nothing is
 * cached for the route or the cache is stale. runFetch runs that service by hand from the intent
 * the activity started. Leg rows are compared as strings in which ✓ marks a stop that is already a
 * screen. Tapping a stop adds it as a new screen, which the tests check in the Screens table.
 */
package com.tapadoo.mydublinbus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.BusSyncAdapterTest;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.StopsPerRoute;
import com.tapadoo.mydublinbus.data.StopsPerRouteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StopsPerRouteTest extends TestSupport {

    @Test
    public void uncachedRouteIsFetchedStoredAndShownByLegAndATappedStopIsAdded() {
        waitForDemoScreens();
        BusSyncAdapterTest.sync();
        StopsPerRouteActivity a = open("16").get();
        // The title is built from the route extra.
        assertEquals("Stops on route 16", a.getTitle().toString());

        // Route 16 has no cached stops, so the activity must have asked for a fetch.
        runFetch();
        // 614 is already a screen (Morning), so it is ticked in both legs, which list the same
        // stops in opposite directions.
        waitForLegs(a, "Dublin Airport ⇢ Rathfarnham:4725,615,614✓|Rathfarnham ⇢ Dublin Airport:614✓,615,4725");

        // Group 0, child 1 is stop 615 in the first leg. After the tap 615 is ticked in both legs
        // and becomes a third screen after Morning and Evening.
        FindStopActivityTest.tap(a, R.id.elvStops, 0, 1);
        waitForLegs(a, "Dublin Airport ⇢ Rathfarnham:4725,615✓,614✓|Rathfarnham ⇢ Dublin Airport:614✓,615✓,4725");
        assertEquals("614 Morning,1934 Evening,615 Griffith Avenue",
                BusSyncAdapterTest.rows(Screens.contentUri, "screenOrder", "stopId", "screenName"));
    }

    @Test
    public void cachedStopsAreShownAndFetchedAgainOnlyWhenOlderThanTwoDays() {
        // One ContentValues is reused and only stopId changes, so both rows share the route, ends
        // and current timestamp, which counts as fresh.
        ContentValues row = new ContentValues();
        row.put("routeNumber", "145");
        row.put("origin", "Heuston Station");
        row.put("destination", "Ballywaltrim");
        row.put("timestamp", System.currentTimeMillis());
        for (String stop : new String[]{"2007", "1934"}) {
            row.put("stopId", stop);
            RuntimeEnvironment.getApplication().getContentResolver().insert(StopsPerRoute.contentUri, row);
        }
        ActivityController<StopsPerRouteActivity> c = open("145");
        StopsPerRouteActivity a = c.get();
        waitForLegs(a, "Heuston Station ⇢ Ballywaltrim:2007,1934");
        // After a full stop and restart the cached rows are still shown and no fetch service has
        // been started.
        c.pause().stop().start().resume();
        assertEquals("Heuston Station ⇢ Ballywaltrim:2007,1934", FindStopActivityTest.rows(a, R.id.elvStops));
        assertNull(services().peekNextStartedService());

        ContentValues old = new ContentValues();
        // Three days back, 259,200,000 ms, which is past the two-day limit in the test's name.
        old.put("timestamp", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
        // A null selection ages every cached row. The activity is expected to notice the change
        // and start a fetch.
        RuntimeEnvironment.getApplication().getContentResolver().update(StopsPerRoute.contentUri, old, null, null);
        TestSupport.waitUntil(() -> services().peekNextStartedService() != null);
        // The service intent names the route under its own extra key, which differs from the key
        // the activity is opened with.
        assertEquals("145", services().peekNextStartedService().getStringExtra("com.tapadoo.mydublinbus.route"));
    }

    @Test
    public void failedFetchShowsAnErrorToastAndTheServiceStopsItsQueue() {
        // The fetch for route 999 is expected to fail in this test setup.
        open("999");
        ServiceController<StopsPerRouteService> service = runFetch();
        TestSupport.waitUntil(() -> "Error fetching stops, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The service is destroyed first, then its private request queue is read to check that it
        // stops.
        RequestQueue queue = ReflectionHelpers.getField(service.destroy().get(), "requestQueue");
        TestSupport.waitUntil(() -> BusSyncAdapterTest.stopped(queue));
    }

    private static ActivityController<StopsPerRouteActivity> open(String route) {
        // The activity reads the route from the "com.tapadoo.mydublinbus.ROUTE" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopsPerRouteActivity.class).putExtra("com.tapadoo.mydublinbus.ROUTE", route);
        return Robolectric.buildActivity(StopsPerRouteActivity.class, intent).setup();
    }

    /** Runs the StopsPerRouteService the activity started. */
    private static ServiceController<StopsPerRouteService> runFetch() {
        TestSupport.waitUntil(() -> services().peekNextStartedService() != null);
        // getNextStartedService consumes the intent. startCommand passes flags 0 and start id 1.
        return Robolectric.buildService(StopsPerRouteService.class, services().getNextStartedService()).create().startCommand(0, 1);
    }

    private static ShadowApplication services() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The route's legs in any order (the activity groups them in a HashMap). */
    private static void waitForLegs(StopsPerRouteActivity a, String expected) {
        FindStopActivityTest.await(expected, () -> {
            // The split pattern escapes "|" because the argument is a regex. Sorting the legs
            // makes the result independent of the HashMap's order.
            String[] legs = FindStopActivityTest.rows(a, R.id.elvStops).split("\\|");
            Arrays.sort(legs);
            return String.join("|", legs);
        });
    }
}
