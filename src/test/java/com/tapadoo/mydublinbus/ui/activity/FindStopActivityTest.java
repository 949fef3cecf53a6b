/*
 * Drives FindStopActivity with Robolectric and reads what it shows back as strings. search() types
 * into the input and waits for the expandable list, rows() flattens the list's groups and rows,
 * and tap() clicks a row; other tests reuse these, open() and await(). Sync behaviour is observed
 * through Robolectric's ContentResolver status and the observers kept by
 * ShadowSyncStatusContentResolver. checkData() waits for the AsyncTask pool to finish the
 * application's data check.
 */
package com.tapadoo.mydublinbus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.ShadowSyncStatusContentResolver;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.BusSyncAdapterTest;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Stops;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class FindStopActivityTest extends TestSupport {

    @Test
    public void typingSearchesStopsAndRoutesThroughTheProvider() {
        // The seeded screens and a sync give the provider both stops and routes to search.
        waitForDemoScreens();
        BusSyncAdapterTest.sync();
        FindStopActivity a = open();

        // 614 carries a tick because a seeded screen shows it; 615 has none.
        search(a, "Drumcondra", "Stops:614✓,615");
        assertEquals("Griffith Avenue, Drumcondra Road Upper, Griffith Avenue", details(a, 1));
        // When both match, routes come before stops, here route 16 and stop 4725.
        search(a, "Airport", "Routes:16|Stops:4725");
        search(a, "46", "Routes:46A");
        search(a, "Heuston", "Routes:145");
        search(a, "2007", "Stops:2007");
        // No match leaves the list empty, and the empty text explains why; an empty query shows a
        // prompt instead.
        search(a, "zzz", "");
        assertEquals("No stops or routes found", text(a));
        search(a, "", "");
        assertEquals("Type to search stops and routes", text(a));
    }

    @Test
    public void resultsStayWhenTheActivityComesBackAndItsSyncListenerGoesAtDestroy() {
        waitForDemoScreens();
        BusSyncAdapterTest.sync();
        // Counted after the sync, so the activity's own listener is the only change this test
        // makes to the count.
        int listeners = ShadowSyncStatusContentResolver.observers.size();
        ActivityController<FindStopActivity> c = Robolectric.buildActivity(FindStopActivity.class).setup();
        search(c.get(), "Airport", "Routes:16|Stops:4725");
        // The results have to survive a full stop and restart of the same instance without a new
        // search.
        c.pause().stop().start().resume();
        assertEquals("Routes:16|Stops:4725", rows(c.get(), R.id.llStopsAndRoutes));
        c.pause().stop().destroy();
        // Destroy removes the listener the activity registered, so the count is back where it
        // started.
        assertEquals(listeners, ShadowSyncStatusContentResolver.observers.size());
    }

    @Test
    public void emptyDataStartsASyncWhoseProgressIsShownAndRefreshAsksForAnother() {
        // Cleared so that the observers called below are only this activity's.
        ShadowSyncStatusContentResolver.observers.clear();
        FindStopActivity a = open();
        // With no stops or routes stored, opening the activity itself requests one sync.
        TestSupport.waitUntil(() -> syncRequests() == 1);
        reportSyncChange();
        // While the sync is reported active, the progress bar and the fetching message show.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Fetching stops and routes…", text(a));

        // cancelSync clears the shadow's request count, so the count of 1 after the refresh is a
        // new request.
        ContentResolver.cancelSync(app().getAccount(), MyDublinBusContract.AUTHORITY);
        reportSyncChange();
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());

        shadowOf(a).clickMenuItem(R.id.miRefresh);
        assertEquals(1, syncRequests());
    }

    @Test
    public void startDataCheckSyncsOnlyWhenDataIsEmptyOrOlderThanSevenDays() {
        waitForDemoScreens();
        BusSyncAdapterTest.sync();
        ContentResolver.cancelSync(app().getAccount(), MyDublinBusContract.AUTHORITY);
        checkData();
        assertEquals(0, syncRequests());

        // Eight days is 691200000 ms, beyond the seven-day limit.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // Only the routes timestamp is aged, while the stops timestamp from the sync stays fresh,
        // so one stale table is enough to trigger a sync.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("lastRoutesUpdate", eightDaysAgo).commit();
        checkData();
        assertEquals(1, syncRequests());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putLong("lastRoutesUpdate", System.currentTimeMillis()).commit();
        // The timestamps are fresh again, but an empty Stops table still triggers a sync, the
        // second in all.
        app().getContentResolver().delete(Stops.contentUri, null, null);
        checkData();
        assertEquals(2, syncRequests());
    }

    private static void checkData() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // startDataCheck runs on the AsyncTask pool, so the wait needs a task completed since this
        // count and an idle pool.
        long done = pool.getCompletedTaskCount();
        app().startDataCheck();
        TestSupport.waitUntil(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    private static void reportSyncChange() {
        // Calls every registered sync status observer, as the framework would when the active-sync
        // state changes.
        ShadowSyncStatusContentResolver.observers.forEach(o -> o.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE));
        TestSupport.waitUntil(() -> true);
    }

    private static int syncRequests() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(app().getAccount(), MyDublinBusContract.AUTHORITY);
        // No status yet means no sync was ever requested for this account and authority.
        return status == null ? 0 : status.syncRequests;
    }

    private static BusApplication app() {
        return (BusApplication) RuntimeEnvironment.getApplication();
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.emptyText)).getText().toString();
    }

    /** Starts it resumed. */
    public static FindStopActivity open() {
        FindStopActivity a = Robolectric.buildActivity(FindStopActivity.class).setup().get();
        // setup() carries the activity through to resumed, and this assertion guards that callers
        // get a resumed activity.
        assertEquals(Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
        return a;
    }

    /** Types the text and waits until the list shows the expected rows. */
    public static void search(Activity a, String text, String expected) {
        ((EditText) a.findViewById(R.id.etInput)).setText(text);
        await(expected, () -> rows(a, R.id.llStopsAndRoutes));
    }

    public static void await(String expected, Supplier<String> actual) {
        try {
            // A timeout surfaces as AssertionError; repeating the comparison with assertEquals
            // turns it into a message showing the expected and actual text.
            TestSupport.waitUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }

    /** The list as its views show it: "Group:row,row|Group:row", each row's header, ✓ for a shown tick. */
    public static String rows(Activity a, int listId) {
        ExpandableListView list = a.findViewById(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group views are built as expanded, and each row view is built fresh with no
            // convertView.
            out.append(g > 0 ? "|" : "").append(((TextView) adapter.getGroupView(g, true, null, list)).getText()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                out.append(c > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tvHeader)).getText());
                // A tick counts only when its view is VISIBLE, so a hidden or gone tick prints
                // nothing.
                out.append(row.findViewById(R.id.ivTick).getVisibility() == View.VISIBLE ? "✓" : "");
            }
        }
        return out.toString();
    }

    /** The second line of a found stop's row: its short name and the full name of the bundled stop. */
    private static String details(Activity a, int child) {
        ExpandableListView list = a.findViewById(R.id.llStopsAndRoutes);
        View row = list.getExpandableListAdapter().getChildView(0, child, false, null, list);
        return ((TextView) row.findViewById(R.id.tvDetails)).getText().toString();
    }

    /** Taps a row of an expanded group. */
    public static void tap(Activity a, int listId, int group, int child) {
        ExpandableListView list = a.findViewById(listId);
        // The packed child position becomes a flat list position, which exists only while the
        // group is expanded; no view or row id is passed.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }
}
