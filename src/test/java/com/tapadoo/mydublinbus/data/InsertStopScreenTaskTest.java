/*
 * Follows a tap on a found stop in FindStopActivity through to its effects. These are a toast, a
 * new screen row at the end of the order, the stop pushed to the wearable data layer, a backup
 * request for the app's package, and a tick on the row. A second tap on the same stop has to
 * change nothing.
 */
package com.tapadoo.mydublinbus.data;

import com.tapadoo.mydublinbus.ShadowBackupRequests;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;
import com.tapadoo.mydublinbus.ui.activity.FindStopActivityTest;
import com.tapadoo.mydublinbus.ui.activity.FindStopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertStopScreenTaskTest extends TestSupport {

    @Test
    public void tappingAFoundStopAddsItsScreenOnceWithItsTick() {
        // The shadow's list of packages whose backup was requested; it is checked after the first
        // tap.
        List<String> backups = ShadowBackupRequests.changed;
        DataClient dataLayer = Wearable.getDataClient(RuntimeEnvironment.getApplication());
        Uri item = new Uri.Builder().scheme("wear").path("/my_stop/615/").build();
        waitForDemoScreens();
        BusSyncAdapterTest.sync();
        FindStopActivity a = FindStopActivityTest.open();
        FindStopActivityTest.search(a, "Griffith", "Stops:615");

        FindStopActivityTest.tap(a, R.id.llStopsAndRoutes, 0, 0);
        // The toast and the data item both come from background work, so the test waits for both
        // before checking anything.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 1 && dataLayer.getDataItem(item).getResult() != null);
        FindStopActivityTest.await("Stops:615✓", () -> FindStopActivityTest.rows(a, R.id.llStopsAndRoutes));
        assertEquals("Stop added", ShadowToast.getTextOfLatestToast());
        String screens = BusSyncAdapterTest.rows(Screens.contentUri, "screenOrder", "screenOrder", "stopId", "screenName");
        // The new screen takes order 3 and uses the stop's short name as its screen name.
        assertEquals("1 614 Morning,2 1934 Evening,3 615 Griffith Avenue", screens);
        DataItem put = dataLayer.getDataItem(item).getResult();
        assertEquals("Griffith Avenue", put.getDataMap().getDataMap("my_stop").getString("displayName"));
        assertEquals(List.of("com.tapadoo.mydublinbus"), backups);

        FindStopActivityTest.tap(a, R.id.llStopsAndRoutes, 0, 0);
        TestSupport.waitForBackgroundWork();
        // Still one toast and the same rows, so a stop already on a screen is not added again.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(screens, BusSyncAdapterTest.rows(Screens.contentUri, "screenOrder", "screenOrder", "stopId", "screenName"));
    }
}
