/*
 * Robolectric tests for the screen-management activity, driven through list taps, long-press
 * action mode and menu items. Each test first calls start, which seeds filters for stop 614,
 * inserts stop rows for 614 and 1934, builds the activity and fills controller, activity and list;
 * the other helpers assume those fields are set. Assertions check both the visible rows and the
 * provider's Screens table, and for delete and sync also the Wear data layer items stored under
 * /my_stop/<stopId>/. Loaders and data-layer writes finish off the main thread, so checks poll
 * with TestSupport.waitUntil instead of asserting right away.
 */
package com.tapadoo.mydublinbus.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.CapabilityClient.OnCapabilityChangedListener;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.fragment.RenameScreenDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp") // room for every action item
public class ManageStopsActivityTest extends TestSupport {

    /**
     * Shared by all helpers; the resolver is how tests seed and read the same provider the
     * activity loads from.
     */
    private final BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private ActivityController<ManageStopsActivity> controller;
    private ManageStopsActivity activity;
    private ListView list;

    @Test
    public void listsScreensWithStopDetailsAndDeletesOneFromActionMode() {
        // An empty filter string keeps 614 unfiltered. Rows follow screenOrder, so row 0 is 614
        // ("Morning") and its details join the stop's short and full names with ", ".
        start("");
        assertEquals("Morning", text(0, R.id.tvHeader));
        assertEquals("Drumcondra, Drumcondra Road Lower", text(0, R.id.tvDetails));
        // Waits for 614's data item to exist first, so the later null check shows it was removed
        // rather than never written.
        TestSupport.waitUntil(() -> wear("614") != null);

        // A long click selects row 0 and opens action mode, which provides the delete item clicked
        // next.
        list.getChildAt(0).performLongClick();
        click(R.id.miDelete);
        // Only 1934 remains and keeps screenOrder 1, since the rows are not renumbered. Its empty
        // filters leave a trailing colon, giving "1934:1:Evening:".
        TestSupport.waitUntil(() -> screens().equals(List.of("1934:1:Evening:")) && list.getChildCount() == 1 && wear("614") == null);
        assertEquals("Evening", text(0, R.id.tvHeader));
    }

    @Test
    public void screensAndStopDetailsStayWhenTheActivityComesBack() {
        start("");
        // Stops and restarts without resuming, to check the rows and stop details are still shown
        // before onResume runs.
        controller.pause().stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        // A GONE empty view with two children shows the list was not cleared while the activity
        // was stopped.
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("Drumcondra, Drumcondra Road Lower", text(0, R.id.tvDetails));
        controller.resume();
        // Lets the loaders restarted by resume finish so no work runs past the end of the test.
        TestSupport.waitUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
    }

    @Test
    public void tapOpensRenameAndFilterButtonOpensTheScreensFilters() {
        // 614 gets the filters "16" and "46A"; 1934 keeps empty filters.
        start("16,46A");
        // Tapping row 1 (1934) opens the rename dialog filled with that screen's name.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertRenameDialogFor("Evening");

        // The filter button is hidden on the row with no filters and shown on 614's row, which has
        // two.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ibFilter).getVisibility());
        list.getChildAt(0).findViewById(R.id.ibFilter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManageFiltersActivity.class.getName(), intent.getComponent().getClassName());
        // The screenInfo extra carries the comma-separated column as a list: "16,46A" becomes
        // ["16", "46A"].
        ScreenInformation screen = intent.getParcelableExtra("screenInfo");
        assertEquals(List.of("16", "46A"), screen.getFilters());
    }

    @Test
    public void actionModeRenamesAndClearsFilters() {
        start("16,46A");
        list.getChildAt(0).performLongClick();
        click(R.id.miRename);
        assertRenameDialogFor("Morning");

        // Keeps the view reference now, because the check at the end needs this same view after
        // action mode has closed.
        View delete = activity.findViewById(R.id.miDelete);
        assertTrue(delete.isShown());
        // Clear filters acts on the selected row, 614, and should also end action mode.
        click(R.id.miClearFilters);
        TestSupport.waitUntil(() -> {
            // Each poll moves the main looper clock 500 ms so delayed main-thread work can run.
            // The wait ends when 614's filters are empty and the delete item is no longer shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return screens().get(0).equals("614:1:Morning:") && !delete.isShown();
        });
    }

    @Test
    public void addStopFromMenuAndFromEmptyList() {
        // Null filters makes start delete every screen, so the list opens empty.
        start(null);
        TestSupport.waitUntil(() -> activity.findViewById(android.R.id.empty).isShown());
        // getNextStartedActivity consumes the intent it returns, so the second check below sees
        // only the start made by the menu item.
        activity.findViewById(R.id.btnAddFirstStop).performClick();
        assertEquals(FindStopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.miAddStop);
        assertEquals(FindStopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncPutsEveryScreenAgainAndCapabilityShowsTheSyncItem() {
        start("16,46A");
        // Recording begins after start, so only the traffic caused by the sync is captured.
        List<String> sent = recordDataLayer();

        click(R.id.miSync);
        // each screen's delete and put are sent on their own, so which of the two lands last is open
        TestSupport.waitForBackgroundWork();
        // Sorting removes the race; each of the two screens yields one delete and one put. 1934's
        // empty filters leave a trailing space after "Evening".
        assertEquals(List.of("delete /my_stop/1934/", "delete /my_stop/614/", "put /my_stop/1934/ Evening ", "put /my_stop/614/ Morning 16,46A"),
                sent.stream().sorted().collect(Collectors.toList()));

        // Reads the capability client's private listener set so capability changes can be fired
        // directly.
        Set<OnCapabilityChangedListener> listeners = ReflectionHelpers.getField(Wearable.getCapabilityClient(app), "listeners");
        // A capability whose node set is empty hides the sync item.
        listeners.forEach(l -> l.onCapabilityChanged(Set::of));
        assertEquals(View.GONE, activity.findViewById(R.id.miSync).getVisibility());
        // One connected node makes the sync item visible again.
        listeners.forEach(l -> l.onCapabilityChanged(() -> Set.of(new Node() { })));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miSync).getVisibility());
    }

    /** Waits for the seeded screens (614, 1934), gives 614 the filters (null: drops all screens), adds the stops, opens the activity. */
    private void start(String filters) {
        // Waits for the seeded screens so the update and delete below are not overwritten by the
        // seeding.
        waitForDemoScreens();
        ContentValues values = new ContentValues();
        values.put("filters", filters);
        // Runs even when filters is null; the delete below then removes every screen anyway.
        resolver.update(MyDublinBusContract.Screens.contentUri, values, "stopId = 614", null);
        if (filters == null) {
            resolver.delete(MyDublinBusContract.Screens.contentUri, null, null);
        }
        // These rows give each screen its details text, for example "Drumcondra, Drumcondra Road
        // Lower".
        insertStop(614, "Drumcondra", "Drumcondra Road Lower");
        insertStop(1934, "Stillorgan Road", "Donnybrook");
        // setup takes the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(ManageStopsActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.lvMyStops);
        int rows = filters == null ? 0 : 2;
        // Stop details can arrive after the screen rows, so when rows exist the wait also needs
        // row 0's details to be filled in.
        TestSupport.waitUntil(() -> list.getChildCount() == rows && (rows == 0 || text(0, R.id.tvDetails).length() > 0));
    }

    private void insertStop(int id, String shortName, String fullName) {
        ContentValues values = new ContentValues();
        values.put("stopId", id);
        values.put("shortname", shortName);
        values.put("fullname", fullName);
        resolver.insert(MyDublinBusContract.Stops.contentUri, values);
    }

    /** stopId:screenOrder:screenName:filters, in order. */
    private List<String> screens() {
        List<String> out = new ArrayList<>();
        // Ordered by screenOrder. Concatenation prints a NULL column as "null", so a screen with
        // no filters would end in ":null" rather than ":".
        try (Cursor c = resolver.query(MyDublinBusContract.Screens.contentUri, null, null, null, "screenOrder")) {
            while (c.moveToNext()) {
                out.add(c.getInt(c.getColumnIndex("stopId")) + ":" + c.getInt(c.getColumnIndex("screenOrder")) + ":"
                        + c.getString(c.getColumnIndex("screenName")) + ":" + c.getString(c.getColumnIndex("filters")));
            }
        }
        return out;
    }

    private DataMap wear(String stopId) {
        var item = Wearable.getDataClient(app).getDataItem(new Uri.Builder().scheme("wear").path("/my_stop/" + stopId + "/").build()).getResult();
        // Null means no item is stored at /my_stop/<stopId>/; otherwise returns the nested
        // "my_stop" map.
        return item == null ? null : item.getDataMap().getDataMap("my_stop");
    }

    /** From now on, notes each put ("put path name filters") and delete ("delete path") that reaches the data layer. */
    private List<String> recordDataLayer() {
        // Copy-on-write list, because the data layer may be written from background threads while
        // the test reads the list.
        List<String> sent = new CopyOnWriteArrayList<>();
        DataClient dataLayer = Wearable.getDataClient(app);
        // Replaces the data client's private items map with a copy that logs each put and remove
        // and then delegates, so items already stored are kept.
        ReflectionHelpers.setField(dataLayer, "items", new ConcurrentHashMap<String, DataItem>(ReflectionHelpers.<Map<String, DataItem>>getField(dataLayer, "items")) {
            @Override
            public DataItem put(String path, DataItem item) {
                DataMap stop = item.getDataMap().getDataMap("my_stop");
                sent.add("put " + path + " " + stop.getString("displayName") + " " + stop.getString("filters"));
                return super.put(path, item);
            }

            @Override
            public DataItem remove(Object path) {
                sent.add("delete " + path);
                return super.remove(path);
            }
        });
        return sent;
    }

    private void click(int id) {
        // Waits until the item is in the view tree, because action items appear only after the
        // menu has been inflated. Idling afterwards runs the work the click posted.
        TestSupport.waitUntil(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRenameDialogFor(String name) {
        // The rename dialog is added under the tag "RENAMEFRAG".
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RENAMEFRAG") != null);
        var dialog = (RenameScreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RENAMEFRAG");
        assertEquals(name, ((TextView) dialog.getDialog().findViewById(R.id.etName)).getText().toString());
        // Dismissed and idled so the dialog is gone before the test's next step.
        dialog.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int row, int id) {
        // row is a child index among the list's current child views.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
