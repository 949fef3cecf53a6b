/*
 * Runs BusSyncAdapter against the URL the tests set as a system property. It then checks what the
 * adapter leaves in the Stops and Routes tables and in the default preferences. sync() runs
 * onPerformSync on its own thread and waits until that thread and the adapter's Volley dispatchers
 * have ended, so a caller sees one complete pass. rows() and stopped() are shared with other test
 * classes.
 */
package com.tapadoo.mydublinbus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.auth.AuthenticatorService;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Routes;
import com.tapadoo.mydublinbus.data.MyDublinBusContract.Stops;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BusSyncAdapterTest extends TestSupport {

    @Test
    public void syncStoresStopsAndBacRoutesAndDropsRowsGoneFromTheAnswer() {
        // Rows the answer does not contain, stop 9999 and route 999, are planted to show that a
        // sync removes them.
        insert(Stops.contentUri, "stopId", "614");
        insert(Stops.contentUri, "stopId", "9999");
        insert(Routes.contentUri, "route", "999");

        sync();

        // Stop 614 was already stored with only its id, yet it now has its shortname, so existing
        // rows are updated rather than skipped.
        assertEquals("614 Drumcondra,615 Griffith Avenue,1934 Stillorgan Road,2007 Donnybrook,4725 Dublin Airport,7602 Dun Laoghaire",
                rows(Stops.contentUri, null, "stopId", "shortname"));
        // Sorted as text by the route column, so 145 comes before 16.
        assertEquals("145,16,41,46A", rows(Routes.contentUri, "route", "route"));
        assertTrue(prefs().getLong("lastStopsUpdate", 0) > 0 && prefs().getLong("lastRoutesUpdate", 0) > 0);
        // Both services have to hand back a binder, which is how the system reaches the sync
        // adapter and the authenticator.
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void failedFetchKeepsStoredRowsAndCountsIoErrors() {
        insert(Stops.contentUri, "stopId", "9999");
        String url = System.getProperty("mydublinbus.rtpi.url");
        // Nothing listens on port 1 of the loopback address, so every fetch fails with an I/O
        // error.
        System.setProperty("mydublinbus.rtpi.url", "http://127.0.0.1:1/");
        try {
            assertEquals(2, sync().stats.numIoExceptions);
        } finally {
            System.setProperty("mydublinbus.rtpi.url", url);
        }
        // After the failed fetches the old row stays and no update time is stored, so a later data
        // check still sees stale data.
        assertEquals("9999", rows(Stops.contentUri, null, "stopId"));
        assertEquals(0, prefs().getLong("lastStopsUpdate", 0));
    }

    /** Runs the sync adapter, made the way SyncService makes it, against the stub server; its request queue stops. */
    public static SyncResult sync() {
        BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();
        BusSyncAdapter adapter = new BusSyncAdapter(app.getApplicationContext(), true);
        SyncResult result = new SyncResult();
        // onPerformSync runs off the test thread, so that thread stays free to wait in waitUntil;
        // the provider client is closed when the sync returns.
        Thread thread = new Thread(() -> {
            try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(MyDublinBusContract.AUTHORITY)) {
                adapter.onPerformSync(app.getAccount(), new Bundle(), MyDublinBusContract.AUTHORITY, client, result);
            }
        });
        thread.start();
        // Waiting on the dispatchers as well makes sure the adapter has stopped its queue, so no
        // Volley thread outlives the test.
        TestSupport.waitUntil(() -> !thread.isAlive() && stopped(adapter.requestQueue));
        return result;
    }

    /** Whether a Volley queue's network threads have ended. */
    public static boolean stopped(RequestQueue queue) {
        // mDispatchers is a private field of RequestQueue read by reflection; every network
        // dispatcher thread in it has to have ended.
        return Arrays.stream((Thread[]) ReflectionHelpers.getField(queue, "mDispatchers")).noneMatch(Thread::isAlive);
    }

    /** A table's rows as "a b,a b": the given columns of each row. */
    public static String rows(Uri uri, String sort, String... columns) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, sort)) {
            while (c.moveToNext()) {
                out.append(out.length() > 0 ? "," : "");
                for (int i = 0; i < columns.length; i++) {
                    // getColumnIndexOrThrow makes a misspelt column fail the test instead of
                    // reading index -1.
                    out.append(i > 0 ? " " : "").append(c.getString(c.getColumnIndexOrThrow(columns[i])));
                }
            }
        }
        return out.toString();
    }

    private static void insert(Uri uri, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
