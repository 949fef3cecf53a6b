/*
 * Serves the bus app's SQLite data through content URIs: a static UriMatcher maps each URI to a
 * code, and each CRUD method branches on that code to pick a table or special handling. Stop
 * queries join stops with screens so every stop row carries a computed added flag (1 when a screen
 * references it). Screen inserts, deletes and reorders keep screenOrder contiguous and also notify
 * stop observers. One static BusDbHelper, created in onCreate, is shared by all calls, and the
 * synchronized data methods serialise access per provider instance. findStop separately looks up
 * stops in a bundled JSON resource, parsed once and cached statically.
 */
package com.tapadoo.mydublinbus.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.lib.api.ExtensionsKt;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.models.StopsResult;

import java.util.ArrayList;

import timber.log.Timber;

public class MyDublinBusContentProvider extends ContentProvider {

    /**
     * Built in the static block at the end of the class; every query, insert, delete and update
     * branches on its codes below.
     */
    private static final UriMatcher uriMatcher;

    private static final int Stops_Uri = 1;
    private static final int Stop_Uri = 2;
    private static final int Screens_Uri = 3;
    private static final int Screen_Uri = 4;
    private static final int Routes_Uri = 5;
    private static final int Route_Uri = 6;
    private static final int StopsPerRoute_Uri = 7;
    private static final int StopPerRoute_Uri = 8;

    /**
     * Static, so the helper outlives a single provider instance; it is created lazily by
     * getDbHelper and closed and cleared by shutdown.
     */
    private static BusDbHelper dbHelper;
    private ContentResolver contentResolver;

    /**
     * Parsed from the raw JSON resource on the first findStop call and reused afterwards.
     */
    private static StopsResult cachedStops;

    /**
     * Synchronized so concurrent first calls cannot build two helpers; later calls return the
     * existing one.
     */
    private static synchronized BusDbHelper getDbHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new BusDbHelper(context);
        }
        return dbHelper;
    }

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            contentResolver = getContext().getContentResolver();
            // Uses the application context so the static helper does not hold on to a
            // shorter-lived context.
            getDbHelper(getContext().getApplicationContext());
        }
        return true;
    }

    @Override
    public void shutdown() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        super.shutdown();
    }

    /**
     * Derives the table from the URI path by stripping slashes, for example "/routes" gives
     * "routes"; a single-stop URI such as "/stops/1234" is mapped to "stops" instead.
     */
    public String getTableName(Uri uri) {
        if (uriMatcher.match(uri) != Stop_Uri) {
            return uri.getPath().replace("/", "");
        }
        return "stops";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {

            switch (uriMatcher.match(uri)) {
                case Stops_Uri:
                    // Both stops and screens have a stopId column, so a caller's "stopId = ?" is
                    // rewritten to "s.stopId = ?" to avoid an ambiguous column in the join.
                    String emptyOrStopId = TextUtils.isEmpty(selection) ? "" : "WHERE " + selection.replace("stopId", "s.stopId");
                    String stopSortOrder = TextUtils.isEmpty(sortOrder) ? "s.stopId ASC" : sortOrder;
                    // The LEFT OUTER JOIN keeps stops with no screen; for them scr._id is NULL,
                    // the CASE falls to ELSE, and added is 0.
                    String stopsSql = String.format("select s.* , CASE WHEN scr._id > 0 THEN 1 ELSE 0 END as added from stops s LEFT OUTER JOIN screens scr on scr.stopId = s.stopId %s ORDER BY %s", emptyOrStopId, stopSortOrder);
                    Cursor stopCursor = db.rawQuery(stopsSql, selectionArgs);
                    // Registers the cursor so a later notifyChange on this URI, including the stop
                    // notifications sent by screen inserts and deletes, makes it reload.
                    stopCursor.setNotificationUri(contentResolver, uri);
                    return stopCursor;
                case Screens_Uri:
                case Routes_Uri:
                case StopsPerRoute_Uri:
                    Cursor query = db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
                    query.setNotificationUri(contentResolver, uri);
                    return query;
                case Stop_Uri:
                    // With no explicit selection, the id comes from the URI, e.g. ".../stops/1234"
                    // becomes "stopId = ?" with argument "1234".
                    if (TextUtils.isEmpty(selection)) {
                        selection = "stopId = ?";
                        selectionArgs = new String[]{
                                uri.getLastPathSegment()
                        };
                    }
                    String stopIdSortOrder = TextUtils.isEmpty(sortOrder) ? "s.stopId ASC" : sortOrder;
                    String whereStopId = "WHERE " + selection.replace("stopId", "s.stopId");
                    String stopIdSQL = String.format("select s.* , CASE WHEN scr._id > 0 THEN 1 ELSE 0 END as added from stops s LEFT OUTER JOIN screens scr on scr.stopId = s.stopId %s ORDER BY %s", whereStopId, stopIdSortOrder);
                    Cursor cursor = db.rawQuery(stopIdSQL, selectionArgs);
                    cursor.setNotificationUri(contentResolver, uri);
                    return cursor;
            }
        } else {
            Timber.d("Unable to aquire readable DB ");
            throw new RuntimeException("Unable to aquire readable DB ");
        }
        // Reached for matcher codes with no case above, such as single routes and unmatched URIs.
        return null;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = 0;
        if (db != null) {
            // All rows commit together in one transaction; if an insert throws, endTransaction
            // rolls back the whole batch.
            db.beginTransaction();
            try {
                String tableName = getTableName(uri);
                for (ContentValues value : values) {
                    // CONFLICT_REPLACE makes a row with a clashing unique key replace the stored
                    // one, and it still counts as inserted.
                    long id = db.insertWithOnConflict(tableName, "", value, SQLiteDatabase.CONFLICT_REPLACE);
                    if (id > -1) {
                        rows++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            Timber.d("Unable to aquire writable DB ");
            throw new RuntimeException("Unable to aquire writable DB ");
        }
        // Observers are notified only when at least one row was written.
        if (rows > 0) {
            contentResolver.notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            if (uriMatcher.match(uri) != Screens_Uri) {
                db.beginTransaction();
                try {
                    String tableName = getTableName(uri);
                    // For tables other than screens, a clashing row is replaced and a failure
                    // returns null without notifying.
                    id = db.insertWithOnConflict(tableName, "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (id < 0) {
                    return null;
                }
                contentResolver.notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            } else {
                // a new screen goes after the last one unless an order is given
                Cursor cursor = db.rawQuery("select MAX(screenOrder) as maxOrder from screens", null);
                int maxOrder = 0;
                if (cursor.moveToFirst()) {
                    // MAX over an empty table yields NULL, which getInt reads as 0, so the first
                    // screen gets order 1; with orders 1, 2, 3 the new screen gets 4.
                    maxOrder = cursor.getInt(0) + 1;
                }
                cursor.close();
                if (!values.containsKey("screenOrder")) {
                    values.put("screenOrder", maxOrder);
                }
                db.beginTransaction();
                try {
                    id = db.insertOrThrow(getTableName(uri), "", values);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (id < 0) {
                    throw new SQLException("Failed to insert row");
                } else {
                    contentResolver.notifyChange(uri, null);
                    // A new screen can flip its stop's added flag, so stop cursors are told to
                    // reload too.
                    contentResolver.notifyChange(MyDublinBusContract.Stops.contentUri, null);
                    return ContentUris.withAppendedId(uri, id);
                }
            }
        } else {
            Timber.d("Unable to aquire writable DB ");
            throw new RuntimeException("Unable to aquire writable DB ");
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long rows = 0;

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            // Only single-screen URIs get the reordering path; every other URI deletes from its
            // path table with the caller's selection.
            if (uriMatcher.match(uri) != Screen_Uri) {
                db.beginTransaction();
                try {
                    rows = db.delete(getTableName(uri), selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rows > 0) {
                    contentResolver.notifyChange(uri, null);
                }
                return (int) rows;
            } else {
                db.beginTransaction();
                // The screen id is taken from the URI path; the caller's selection is not used on
                // this path.
                String screenId = uri.getLastPathSegment();
                try {
                    int order = -1;
                    // The deleted screen's order must be read before the row is gone so the
                    // remaining screens can close the gap.
                    final Cursor query = db.query("screens", new String[]{"screenOrder"}, "_id = ?", new String[]{screenId}, null, null, null);
                    if (query.moveToFirst()) {
                        order = query.getInt(0);
                    }
                    query.close();
                    rows = db.delete("screens", "_id = ?", new String[]{screenId});
                    // Example: with orders 1, 2, 3, 4, deleting order 2 turns 3 and 4 into 2 and
                    // 3; the delete and the shift share one transaction, so readers never see the
                    // gap. An id that is not found leaves order at -1 and shifts nothing.
                    if (order > 0) {
                        // move the screens after the deleted one up by one place
                        final String updateQuery = "UPDATE screens SET screenOrder = screenOrder -1 WHERE screenOrder > " + order + ";";
                        db.execSQL(updateQuery);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rows > 0) {
                    contentResolver.notifyChange(uri, null);
                    // Stops carry the computed added flag, so stop observers must refresh when a
                    // screen goes.
                    contentResolver.notifyChange(MyDublinBusContract.Stops.contentUri, null);
                }
                return (int) rows;
            }
        } else {
            Timber.d("Unable to aquire writable DB ");
            throw new RuntimeException("Unable to aquire writable DB ");
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long rows = 0;

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            // Non-screen updates use the caller's selection and replace rows whose new values
            // clash on a unique key.
            if (uriMatcher.match(uri) != Screen_Uri) {
                db.beginTransaction();
                try {
                    rows = db.updateWithOnConflict(getTableName(uri), values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rows > 0) {
                    contentResolver.notifyChange(uri, null);
                }
                return (int) rows;
            } else {
                db.beginTransaction();
                String screenId = uri.getLastPathSegment();
                try {
                    // A single-screen update matches only the _id from the URI path, ignoring
                    // selection.
                    rows = db.updateWithOnConflict("screens", values, "_id = ?", new String[]{screenId}, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rows > 0) {
                    // Both the screen list URI and the single-screen URI are notified, so list and
                    // detail observers reload.
                    contentResolver.notifyChange(MyDublinBusContract.Screens.contentUri, null);
                    contentResolver.notifyChange(uri, null);
                }
                return (int) rows;
            }
        } else {
            Timber.d("Unable to aquire writable DB ");
            throw new RuntimeException("Unable to aquire writable DB ");
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // "updateOrder" expects a parcelable ScreenInformation list under "updateOrderExtras" and
        // writes each entry's order to its screen row in one transaction.
        if (method.equals("updateOrder")) {
            final ArrayList<ScreenInformation> screens = extras.getParcelableArrayList("updateOrderExtras");
            int rows = 0;

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    if (screens != null) {
                        for (ScreenInformation screen : screens) {
                            final ContentValues values = new ContentValues();
                            values.put("screenOrder", screen.getOrder());
                            rows += db.update("screens", values, "_id = ? ", new String[]{String.valueOf(screen.getScreenId())});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rows > 0) {
                    contentResolver.notifyChange(MyDublinBusContract.Screens.contentUri, null);
                }
                Bundle bundle = new Bundle();
                // The reply holds the total rows changed under "count"; a missing list gives 0 and
                // no notification.
                bundle.putInt("count", rows);
                return bundle;
            } else {
                Timber.d("Unable to acquire writable DB ");
                throw new RuntimeException("Unable to acquire writable DB ");
            }
        } else {
            // Any other method name is handed to the ContentProvider default.
            return super.call(method, arg, extras);
        }
    }

    /**
     * Searches the bundled stop list linearly by stop id and returns null when none matches; no
     * database is involved.
     */
    public static Stop findStop(Context context, int stopId) {
        if (cachedStops == null) {
            String rawJson = ExtensionsKt.readRawResourceText(context, R.raw.get_stops_output);
            final Gson gson = new GsonBuilder().create();
            cachedStops = gson.fromJson(rawJson, StopsResult.class);
        }
        for (Stop stop : cachedStops.getResults()) {
            if (stop.getStopid() == stopId) {
                return stop;
            }
        }
        return null;
    }


    static {
        // The "#" pattern matches a numeric path segment, so "stops/12" maps to Stop_Uri while
        // "stops" maps to Stops_Uri.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "stops", Stops_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "stops/#", Stop_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "screens", Screens_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "screens/#", Screen_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "routes", Routes_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "routes/#", Route_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "stopsPerRoute", StopsPerRoute_Uri);
        uriMatcher.addURI(MyDublinBusContract.AUTHORITY, "stopsPerRoute/#", StopPerRoute_Uri);
    }
}
