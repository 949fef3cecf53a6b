/*
 * Bootstraps the app process and keeps the bus data usable. `onCreate` starts crash reporting,
 * picks a day or night theme, creates the sync account, and hands demo-screen seeding to
 * `ActivityUtils.runTask`. `startDataCheck` runs `CheckDataAsyncTask` on a pool thread. That task
 * reads the last stop and route update times from default shared preferences and the row counts of
 * the Stops and Routes tables. If either looks missing or older than seven days, it calls
 * `requestDataSync`, which asks `ContentResolver` for an expedited manual sync on the account that
 * `getAccount` provides.
 */
package com.tapadoo.mydublinbus;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.tapadoo.mydublinbus.auth.AuthHelper;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.helper.ActivityUtils;
import com.tapadoo.mydublinbus.lib.api.BaseApplication;
import com.tapadoo.mydublinbus.utils.Installation;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class BusApplication extends BaseApplication {

    private Account account;

    /**
     * Casts without checking, so it throws `ClassCastException` unless the manifest registers this
     * class as the application.
     */
    public static BusApplication fromApplication(Application application) {
        return (BusApplication) application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the rest of startup so that failures later in `onCreate` can already be
        // reported.
        initFabric();
        applyTheme();

        account = AuthHelper.createDataSyncAccount(this);

        ActivityUtils.runTask(this, new Runnable() {
            @Override
            public void run() {
                insertDemoData();
            }
        });
    }

    /**
     * Apply the day or night theme for the current time of day
     */
    private void applyTheme() {
        // Refreshes the period first so the theme matches the current time; period 0 selects the
        // day theme and every other value selects night.
        TimeOfDay.getInstance().update();
        if (TimeOfDay.getInstance().getPeriod() == 0) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Night);
        }
    }

    /**
     * Initialise fabric
     */
    private void initFabric() {
        Fabric.with(this, new Crashlytics());

        // Tags crash reports with this installation's id.
        Crashlytics.setUserIdentifier(Installation.getInstallationId(this));
    }

    /**
     * Recreates the account lazily if it was never set, so callers never receive the null field.
     */
    public Account getAccount() {
        if (account == null)
            account = AuthHelper.createDataSyncAccount(this);
        return account;
    }

    public void requestDataSync() {
        Bundle settingsBundle = new Bundle();
        // `MANUAL` makes the sync run even when automatic sync is off or in backoff, and
        // `EXPEDITED` puts it ahead of queued syncs.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);


        // The authority string must match the provider the sync adapter is declared for, or no
        // sync runs.
        ContentResolver.requestSync(getAccount(), "com.tapadoo.mydublinbus.provider", settingsBundle);
    }

    public void startDataCheck() {
        // Uses the thread pool rather than the default serial executor, so this check is not
        // queued behind other AsyncTasks.
        new CheckDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void insertDemoData() {
        super.insertDemoData();

        // Seeds only when the Screens table is empty, so repeated startups never add duplicates.
        if (!hasScreens()) {
            final ContentResolver contentResolver = getContentResolver();

            ContentValues values1 = new ContentValues();
            values1.put("stopId", 614);
            values1.put("screenName", getString(R.string.route_name_morning));
            values1.put("filters", "");

            ContentValues values2 = new ContentValues();
            values2.put("stopId", 1934);
            values2.put("screenName", getString(R.string.route_name_evening));
            values2.put("filters", "");

            // A SQLException is swallowed so startup continues; if the first insert fails, the
            // second is not attempted.
            try {
                contentResolver.insert(MyDublinBusContract.Screens.contentUri, values1);
                contentResolver.insert(MyDublinBusContract.Screens.contentUri, values2);
            } catch (SQLException ignored) {
            }
        }
    }

    private boolean hasScreens() {
        boolean hasScreens = false;

        // The sort order does not affect the count. A null cursor leaves the result false, so
        // seeding is attempted.
        Cursor mCursor = getApplicationContext().getContentResolver().query(MyDublinBusContract.Screens.contentUri,
                MyDublinBusContract.Screens.columns,
                null,
                null,
                "screenOrder ASC");


        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                hasScreens = true;
            }
            try {
                mCursor.close();
            } catch (Exception e) {
            }
        }

        return hasScreens;
    }

    private class CheckDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A stored value of 0, which is also the default when the key is absent, means the
            // data was never updated and becomes a null Date below.
            long stopsTimestamp = PreferenceManager.getDefaultSharedPreferences(BusApplication.this).getLong("lastStopsUpdate", 0);

            long routesTimestamp = PreferenceManager.getDefaultSharedPreferences(BusApplication.this).getLong("lastRoutesUpdate", 0);

            Date lastStopsUpdate = null;
            if (stopsTimestamp != 0) {
                lastStopsUpdate = new Date(stopsTimestamp);
            }

            Date lastRoutesUpdate = null;
            if (routesTimestamp != 0) {
                lastRoutesUpdate = new Date(routesTimestamp);
            }

            // 1000×60×60×24×7 = 604,800,000 ms. With stops updated eight days ago and routes
            // updated today, the stops time falls before this cutoff and the else branch syncs.
            Date staleData = new Date(new Date().getTime() - (1000l * 60l * 60l * 24l * 7l)); // Seven days ago

            // Check the data is current, and that there's something stored there..
            if (lastStopsUpdate != null && lastRoutesUpdate != null && lastStopsUpdate.getTime() >= staleData.getTime() && lastRoutesUpdate.getTime() >= staleData.getTime()) {
                // Also, let's check to see if theres' some data

                boolean refreshData = false;

                {
                    Cursor mCursor = getContentResolver().query(MyDublinBusContract.Stops.contentUri,
                            new String[]{"stopId"},
                            null,
                            null,
                            null);


                    // A null cursor counts as empty, so a failed query also triggers a refresh.
                    if (mCursor == null || mCursor.getCount() < 1) {
                        refreshData = true;
                    }
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }


                {
                    Cursor mCursor = getContentResolver().query(MyDublinBusContract.Routes.contentUri,
                            new String[]{"route"},
                            null,
                            null,
                            null);

                    if (mCursor == null || mCursor.getCount() < 1) {
                        refreshData = true;
                    }
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }

                // Either table being empty leads to a single sync request, not one per table.
                if (refreshData) {
                    requestDataSync();
                }

            } else {
                requestDataSync();
            }

            return null;
        }
    }
}
