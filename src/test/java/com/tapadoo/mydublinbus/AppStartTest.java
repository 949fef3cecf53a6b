/*
 * Checks what BusApplication does at start, under Robolectric with the stub servers from
 * TestSupport. The first test checks that the theme's primary colour follows the time of day, that
 * a sync account exists, and that the job manager can build the bus-stop job. The second test
 * waits for the two demo screens seeded in the background. It then empties Room and the wearable
 * data layer while leaving one other screen in the content provider, and calls insertDemoData
 * again. The provider's screens must be left alone while Room and the watch get the demo stops. A
 * further call, with Room already filled, must put nothing on the watch.
 */
package com.tapadoo.mydublinbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.TypedValue;

import com.evernote.android.job.JobManager;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.lib.api.job.GetBusStopJob;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void bootSetsThemeAccountAndJobCreator() {
        BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
        TypedValue primary = new TypedValue();
        app.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        int period = TimeOfDay.getInstance().getPeriod();
        // The expected colour is picked from the same TimeOfDay period the app used, so the check
        // holds at any hour.
        assertEquals(period == 0 ? R.color.dayTime : R.color.nightTime, primary.resourceId);

        // The account must be registered under the app's account type. Index 0 throws if none
        // exists.
        assertEquals("Data Sync Account",
                AccountManager.get(app).getAccountsByType("com.tapadoo.mydublinbus.account")[0].name);

        // JobManager keeps its creators privately, so reflection asks them to build a job by tag.
        // The application must have registered a creator for GetBusStopJob's tag.
        Object creators = ReflectionHelpers.callInstanceMethod(JobManager.instance(), "getJobCreatorHolder");
        assertTrue(ReflectionHelpers.callInstanceMethod(creators, "createJob",
                ClassParameter.from(String.class, GetBusStopJob.TAG)) instanceof GetBusStopJob);
    }

    @Test
    public void seedsDemoScreensOnlyWhenNoneExist() {
        BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
        // Seeding runs in the background at start, so both screens and the rest of the seeding
        // must finish before the checks.
        waitForDemoScreens();
        assertEquals(Arrays.asList("614 Morning", "1934 Evening"), screens(app));
        assertEquals(2, app.getDatabase().getMyStopDao().getAllStops().size());

        // Room and data layer emptied, the provider holding another screen: only Room and the watch are seeded.
        DataClient watch = Wearable.getDataClient(app);
        // Deleting all screens and inserting a different one keeps the provider non-empty, so
        // insertDemoData must not add screens there.
        app.getContentResolver().delete(MyDublinBusContract.Screens.contentUri, null, null);
        ContentValues airport = new ContentValues();
        airport.put("stopId", 4725);
        airport.put("screenName", "Airport");
        app.getContentResolver().insert(MyDublinBusContract.Screens.contentUri, airport);
        app.getDatabase().clearAllTables();
        // Room and the watch are cleared so that both must be filled again by this call.
        forget(watch);
        app.insertDemoData();
        TestSupport.waitForBackgroundWork();
        // Room must hold exactly these two stops, compared with MyStop's equals, in this order.
        assertEquals(Arrays.asList(new MyStop("614", "Morning", "", 0), new MyStop("1934", "Evening", "", 1)),
                app.getDatabase().getMyStopDao().getAllStops());
        // Each stop is expected at wear:/my_stop/<id>/, with its name inside a nested my_stop map.
        assertEquals("Morning", item(watch, "614").getDataMap().getDataMap("my_stop").getString("displayName"));
        assertEquals("Evening", item(watch, "1934").getDataMap().getDataMap("my_stop").getString("displayName"));
        // Only the screen inserted above remains in the provider.
        assertEquals(Arrays.asList("4725 Airport"), screens(app));

        // Stops already in Room: nothing is put to the watch again.
        forget(watch);
        app.insertDemoData();
        TestSupport.waitForBackgroundWork();
        // No data item for 614 shows that insertDemoData did not put it again once Room already
        // had the stops.
        assertNull(item(watch, "614"));
        assertEquals(2, app.getDatabase().getMyStopDao().getAllStops().size());
    }

    /**
     * Removes both demo stops' data items, so later checks see only what was put after this point.
     */
    private static void forget(DataClient watch) {
        watch.deleteDataItems(Uri.parse("wear:/my_stop/614/"));
        watch.deleteDataItems(Uri.parse("wear:/my_stop/1934/"));
    }

    private static DataItem item(DataClient watch, String stopId) {
        return watch.getDataItem(Uri.parse("wear:/my_stop/" + stopId + "/")).getResult();
    }

    /**
     * Reads the provider's screens in screenOrder as "stopId screenName" strings, for example
     * "4725 Airport".
     */
    private static List<String> screens(BusApplication app) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MyDublinBusContract.Screens.contentUri, null, null, null, "screenOrder")) {
            while (c.moveToNext()) {
                rows.add(c.getInt(c.getColumnIndex("stopId")) + " " + c.getString(c.getColumnIndex("screenName")));
            }
        }
        return rows;
    }
}
