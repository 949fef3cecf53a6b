/*
 * Exercises MyDublinBusContentProvider through the application's ContentResolver. It covers plain
 * insert, bulkInsert, update, delete and query on each table, the computed added column on stops,
 * the numbering of screens, and the updateOrder call. Each test starts after the two seeded
 * screens exist. The private rows() helper flattens a query into a short string, so a whole table
 * can be compared in one assertion.
 */
package com.tapadoo.mydublinbus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Routes;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Screens;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Stops;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.StopsPerRoute;
import com.tapadoo.mydublinbus.models.ScreenInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** The app seeds screens 614 "Morning" (order 1) and 1934 "Evening" (order 2) in the background. */
    @Before
    public void seeded() {
        waitForDemoScreens();
    }

    @Test
    public void servesEveryTable() {
        // bulkInsert reports how many rows went in; the second stop has no shortname, which rows()
        // prints as null.
        assertEquals(2, resolver.bulkInsert(Stops.contentUri, new ContentValues[]{cv("stopId", "614", "shortname", "Drumcondra"), cv("stopId", "615")}));
        assertEquals("614:Drumcondra,615:null", rows(Stops.contentUri, null, "stopId", "shortname"));

        resolver.insert(Routes.contentUri, cv("route", "16", "origin", "Rathfarnham"));
        // The count of 1 shows that the selection matched the single route 16.
        assertEquals(1, resolver.update(Routes.contentUri, cv("origin", "Ballinteer"), "route = '16'", null));
        assertEquals("16:Ballinteer", rows(Routes.contentUri, null, "route", "origin"));
        resolver.bulkInsert(StopsPerRoute.contentUri, new ContentValues[]{cv("routeNumber", "16"), cv("routeNumber", "41")});
        assertEquals(1, resolver.delete(StopsPerRoute.contentUri, "routeNumber = '41'", null));
        assertEquals("16", rows(StopsPerRoute.contentUri, null, "routeNumber"));

        // insert on Screens returns the new screen's own Uri, which is used next as a
        // single-screen path.
        Uri screen = resolver.insert(Screens.contentUri, cv("stopId", "615", "screenName", "Home"));
        // a single screen is addressed by its path alone
        assertEquals(1, resolver.update(screen, cv("screenName", "Work"), "no_such_column = 1", null));
        // The new screen is appended after the two seeded ones, and the update through its Uri
        // changed only its name.
        assertEquals("614:Morning,1934:Evening,615:Work", rows(Screens.contentUri, "screenOrder", "stopId", "screenName"));

        assertEquals("Stillorgan Road, Donnybrook", MyDublinBusContentProvider.findStop(app, 1934).getFullname());
        // An unknown stop id yields null rather than an exception.
        assertNull(MyDublinBusContentProvider.findStop(app, 99999));
    }

    @Test
    public void stopsCarryAddedWhenAScreenShowsThem() {
        resolver.bulkInsert(Stops.contentUri, new ContentValues[]{cv("stopId", "614"), cv("stopId", "615"), cv("stopId", "4725")});
        resolver.insert(Screens.contentUri, cv("stopId", "4725"));
        // Stop 614 reads 1 because a seeded screen shows it, 4725 reads 1 because of the screen
        // just inserted, and 615 has no screen.
        assertEquals("614:1,615:0,4725:1", rows(Stops.contentUri, null, "stopId", "added"));
        // a selection's stopId and a stop's path are qualified for the join
        assertEquals("4725:1", rows(Stops.contentUri, "stopId = 4725", "stopId", "added"));
        assertEquals("615:0", rows(ContentUris.withAppendedId(Stops.contentUri, 615), null, "stopId", "added"));
    }

    @Test
    public void screensAreAppendedInOrderAndRenumberedOnDelete() {
        // The two new screens take orders 3 and 4, after the seeded 1 and 2.
        resolver.insert(Screens.contentUri, cv("stopId", "4725"));
        resolver.insert(Screens.contentUri, cv("stopId", "2007"));
        assertEquals("614:1,1934:2,4725:3,2007:4", rows(Screens.contentUri, "screenOrder", "stopId", "screenOrder"));

        Uri second = ContentUris.withAppendedId(Screens.contentUri, id(1934));
        boolean[] stopsChanged = {false};
        // With no Handler, the observer's onChange runs during the notification itself, so the
        // flag can be read right after the delete without waiting.
        resolver.registerContentObserver(Stops.contentUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                stopsChanged[0] = true;
            }
        });
        // As with update, the bogus selection is ignored for a single-screen Uri, and exactly one
        // row goes.
        assertEquals(1, resolver.delete(second, "no_such_column = 1", null));
        // a stop's added flag changes with its screen
        assertTrue(stopsChanged[0]);
        // Screens after the removed one move up by one, so the orders stay 1 to 3 with no gap.
        assertEquals("614:1,4725:2,2007:3", rows(Screens.contentUri, "screenOrder", "stopId", "screenOrder"));
        // Deleting the same Uri again matches nothing, returns 0 and leaves the numbering alone.
        assertEquals(0, resolver.delete(second, null, null));
        assertEquals("614:1,4725:2,2007:3", rows(Screens.contentUri, "screenOrder", "stopId", "screenOrder"));
    }

    @Test
    public void callUpdateOrderWritesEachScreensOrder() {
        ArrayList<ScreenInformation> order = new ArrayList<>();
        // The two seeded screens swap places: 614 moves to order 2 and 1934 to order 1.
        order.add(new ScreenInformation(id(614), 614, "Morning", "", 2));
        order.add(new ScreenInformation(id(1934), 1934, "Evening", "", 1));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("updateOrderExtras", order);
        // The count in the returned Bundle is the number of screens written.
        assertEquals(2, resolver.call(Screens.contentUri, "updateOrder", null, extras).getInt("count"));
        assertEquals("1934:1,614:2", rows(Screens.contentUri, "screenOrder", "stopId", "screenOrder"));
        // A Bundle without the list writes nothing and still answers with a count of 0.
        assertEquals(0, resolver.call(Screens.contentUri, "updateOrder", null, new Bundle()).getInt("count"));
    }

    private long id(int stopId) {
        // Parses the single _id of the screen showing that stop; a stop shown by two screens would
        // give two ids joined by a comma, and parsing would fail.
        return Long.parseLong(rows(Screens.contentUri, "stopId = " + stopId, "_id"));
    }

    /** Rows as "a:b,c:d"; a selection (with "=") or else a sort order comes first. */
    private String rows(Uri uri, String selectionOrSort, String... columns) {
        // Here a selection always contains an equals sign and a sort order never does, which is
        // how one argument serves both.
        boolean select = selectionOrSort != null && selectionOrSort.contains("=");
        StringBuilder out = new StringBuilder();
        try (Cursor c = resolver.query(uri, null, select ? selectionOrSort : null, null, select ? null : selectionOrSort)) {
            while (c.moveToNext()) {
                for (int i = 0; i < columns.length; i++) {
                    out.append(i > 0 ? ":" : out.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex(columns[i])));
                }
            }
        }
        return out.toString();
    }

    private static ContentValues cv(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
            // on the last key.
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }
}
