/*
 * Runs MainActivity against the real-time service set by the mydublinbus.rtpi.url system property
 * and checks what each screen's StopRtiFragment page lists. open() starts the activity through an
 * ActivityController kept in a field. page() can then find any screen's fragment by the stop id in
 * its SCREENINFO argument, and tearDown() shuts the activity down after each test. addScreen() and
 * open() both wait for the seeded screen 1934 first. Rows are read from the list's adapter as
 * BusTime items.
 */
package com.tapadoo.mydublinbus.ui.fragment.real_time_stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

/** Live times as MainActivity's pager hosts them: one StopRtiFragment per saved screen. */
@RunWith(RobolectricTestRunner.class)
public class StopRtiFragmentTest extends TestSupport {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the remaining lifecycle steps so the activity's receivers and pending work do
            // not carry into the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void showsFilteredLiveTimesOfEachScreen() {
        addScreen(4725);
        ContentValues values = new ContentValues();
        values.put("filters", "145");
        // With filter 145 on screen 1934, its page is expected to list six rows, all on route 46A.
        resolver.update(MyDublinBusContract.Screens.contentUri, values, "stopId = 1934", null);
        values.clear();
        values.put("stopId", 4725);
        values.put("shortname", "Dublin Airport");
        // This Stops row gives stop 4725 the short name used below to check the destination rule.
        resolver.insert(MyDublinBusContract.Stops.contentUri, values);

        ListView evening = list(open(1934));
        assertEquals(6, evening.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("46A", row(evening, i).getName());
        }
        ListView airport = list(page(4725));
        assertTrue(airport.getCount() > 0);
        for (int i = 0; i < airport.getCount(); i++) {
            // No row may go to a destination equal to the short name of the stop it is shown for.
            assertFalse(row(airport, i).getDestination().equals("Dublin Airport"));
        }
    }

    @Test
    public void emptyViewShowsNoBusesFetchingAndNoNetwork() {
        addScreen(7602);
        StopRtiFragment fragment = open(7602);
        // Stop 7602 gets no buses from the service, so the empty view shows its first state.
        assertEquals("No buses", header(fragment));

        fragment.getView().findViewById(R.id.llEmpty).performClick();
        // This is checked straight after the click, before any waiting, so the header must switch
        // to the fetching text synchronously.
        assertEquals("Fetching bus times…", header(fragment));
        TestSupport.waitUntil(() -> header(fragment).equals("No buses"));

        // With no active network, the connectivity broadcast must switch the header to the offline
        // text.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.waitUntil(() -> header(fragment).equals("No connection"));
    }

    @Test
    public void longPressAndConfirmFiltersTheRoute() {
        ListView list = list(open(1934));
        String route = row(list, 0).getName();
        // The listener is called directly with a null view and id 0, so only the position is
        // relied on.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(route.equalsIgnoreCase(row(list, i).getName()));
        }
        // The whole filters value must equal the route, ignoring case, as the rows above are
        // compared.
        TestSupport.waitUntil(() -> route.equalsIgnoreCase(filtersOf(1934)));
    }

    /** Due times 1, 1, 5, 9, 12, 15 give sizes 60, 60, 50, 40, 30, 30 in portrait; a seventh row is dropped. */
    @Test
    public void rowSizesStepDownWithEachNewDueTime() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Stop 9001 gets seven due times and any other stop a single "Due" row. A 200 reply
            // goes only to queries containing stopid=900, so 9001 and 9002 succeed and others get
            // 404.
            String dues = query.contains("stopid=9001") ? "1,1,5,9,12,15,20" : "Due";
            String rows = "";
            for (String due : dues.split(",")) {
                rows += ",{'route':'16','destination':'Rathfarnham','arrivaldatetime':'" + due + "','duetime':'" + due + "'}";
            }
            // The JSON is written with single quotes, which become double quotes. substring(1)
            // drops the comma before the first row.
            byte[] body = ("{'errorcode':'0','results':[" + rows.substring(1) + "]}").replace('\'', '"').getBytes();
            exchange.sendResponseHeaders(query.contains("stopid=900") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous address is saved so the finally block can restore it for later tests.
        String stub = System.getProperty("mydublinbus.rtpi.url");
        System.setProperty("mydublinbus.rtpi.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            addScreen(9001);
            addScreen(9002);
            ListView list = list(open(9001));
            assertEquals(6, list.getCount());
            float sp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
            int[] sizes = {60, 60, 50, 40, 30, 30};
            for (int i = 0; i < 6; i++) {
                View row = list.getAdapter().getView(i, null, list);
                // getTextSize is in pixels; dividing by scaledDensity gives sp, compared within
                // 0.01. For example, the fourth row, due in 9, must be 40 sp.
                assertEquals(sizes[i], ((TextView) row.findViewById(R.id.busName)).getTextSize() / sp, 0.01);
                // The first two rows, due in 1 minute, use the singular label.
                assertEquals(i < 2 ? "min" : "mins", ((TextView) row.findViewById(R.id.mins)).getText().toString());
            }
            ListView due = list(page(9002));
            View row = due.getAdapter().getView(0, null, due);
            assertEquals("Due", ((TextView) row.findViewById(R.id.busDueTime)).getText().toString());
            // A row that is due now shows the word Due and hides the minutes label.
            assertEquals(View.GONE, row.findViewById(R.id.mins).getVisibility());
        } finally {
            System.setProperty("mydublinbus.rtpi.url", stub);
            server.stop(0);
        }
    }

    private void addScreen(int stopId) {
        // filtersOf returns null until screen 1934's row exists with a filters value, so this
        // waits for the seeded screens.
        TestSupport.waitUntil(() -> filtersOf(1934) != null);
        ContentValues screen = new ContentValues();
        screen.put("stopId", stopId);
        screen.put("screenName", "Stop " + stopId);
        resolver.insert(MyDublinBusContract.Screens.contentUri, screen);
    }

    /** Waits for the seeded screens, starts MainActivity and returns the stop's page once the service has answered it. */
    private StopRtiFragment open(int stopId) {
        TestSupport.waitUntil(() -> filtersOf(1934) != null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A page counts as answered once its fragment has a view and its SwipeRefreshLayout has
        // stopped refreshing.
        TestSupport.waitUntil(() -> page(stopId) != null
                && !((SwipeRefreshLayout) page(stopId).getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return page(stopId);
    }

    private StopRtiFragment page(int stopId) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped; null comes back when no attached page shows
            // the stop.
            if (f instanceof StopRtiFragment && f.getView() != null
                    && ((ScreenInformation) f.getArguments().getParcelable("com.tapadoo.mydublinbus.SCREENINFO")).getStopId() == stopId) {
                return (StopRtiFragment) f;
            }
        }
        return null;
    }

    private static ListView list(StopRtiFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.busTimesList);
        // Callers wait for the adapter before reading rows, since it is absent until then.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static BusTime row(ListView list, int position) {
        return (BusTime) list.getAdapter().getItem(position);
    }

    private static String header(StopRtiFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.tvEmptyHeader)).getText().toString();
    }

    private String filtersOf(int stopId) {
        // The stop id is concatenated into the selection; the result is null when no screen row
        // matches.
        try (Cursor c = resolver.query(MyDublinBusContract.Screens.contentUri, null, "stopId = " + stopId, null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("filters")) : null;
        }
    }
}
