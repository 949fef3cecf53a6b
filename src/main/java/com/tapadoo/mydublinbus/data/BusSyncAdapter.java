/*
 * Runs a background sync that downloads the full stop and route lists through Volley and mirrors
 * them into the content provider. onPerformSync starts both requests and reads the stored rows
 * while they are in flight. It then waits on a latch of two, which each request's success or error
 * callback counts down once. Downloaded rows are bulk-inserted, stored rows the download does not
 * contain are deleted, and a timestamp preference is written for each list. A failed or empty
 * download leaves that table as it was.
 */
package com.tapadoo.mydublinbus.data;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.tapadoo.mydublinbus.api.BusApi;
import com.tapadoo.mydublinbus.models.Route;
import com.tapadoo.mydublinbus.models.RoutesResult;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.models.StopsResult;
import com.tapadoo.mydublinbus.utils.ListUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

public class BusSyncAdapter extends AbstractThreadedSyncAdapter
{
  ContentResolver contentResolver;
  RequestQueue requestQueue;
  /**
   * Recreated with a count of 2 on every sync, one per request, so await returns only after both
   * requests have answered or failed.
   */
  CountDownLatch latch;
  /**
   * Set by the Volley callbacks and read on the sync thread after the latch, whose countDown and
   * await make the callback's write visible to the reader.
   */
  private StopsResult stopsResult;
  private RoutesResult routesResult;

  public BusSyncAdapter(Context context, boolean autoInitialize)
  {
    super(context, autoInitialize);
    contentResolver = context.getContentResolver();
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, final SyncResult syncResult)
  {
    Timber.d("onPerformSync");

    requestQueue = Volley.newRequestQueue(getContext());

    latch = new CountDownLatch(2);

    requestQueue.add(BusApi.getInstance().requestStops(new Response.Listener<StopsResult>()
    {
      @Override
      public void onResponse(StopsResult stopsResult)
      {
        BusSyncAdapter.this.stopsResult = stopsResult;
        // An error code other than "0" is only logged. The result is still kept, so any list it
        // carries is still written below.
        if (null != stopsResult && !stopsResult.getErrorcode().equals("0"))
        {
          Crashlytics.log(Log.ERROR, "MyDublinBus", "Non OK response fetching stops " + BusSyncAdapter.this.stopsResult.getErrorcode() + " - " + BusSyncAdapter.this.stopsResult.getErrormessage());
        }
        latch.countDown();
      }
    }, new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError volleyError)
      {
        // A null result makes the write step skip stops, so the stored stops stay untouched.
        BusSyncAdapter.this.stopsResult = null;
        // Counting an IO exception reports a soft error to the sync framework for this run.
        syncResult.stats.numIoExceptions++;
        latch.countDown();
      }
    }));

    requestQueue.add(BusApi.getInstance().requestRoutes(new Response.Listener<RoutesResult>()
    {
      @Override
      public void onResponse(RoutesResult routesResult)
      {
        BusSyncAdapter.this.routesResult = routesResult;
        if (null != routesResult && !routesResult.getErrorcode().equals("0"))
        {
          Crashlytics.log(Log.ERROR, "MyDublinBus", "Non OK response fetching routes " + BusSyncAdapter.this.routesResult.getErrorcode() + " - " + BusSyncAdapter.this.routesResult.getErrormessage());
        }
        latch.countDown();

      }
    }, new Response.ErrorListener()
    {
      @Override
      public void onErrorResponse(VolleyError volleyError)
      {
        BusSyncAdapter.this.routesResult = null;
        syncResult.stats.numIoExceptions++;
        latch.countDown();
      }
    }));

    // These are snapshots of the rows as they were before this sync. They are taken while the
    // network requests run, and the deletions below compare against them.
    final List<Stop> existingStops = loadStops(contentProviderClient);
    final List<Route> existingRoutes = loadRoutes(contentProviderClient);


    try
    {
      // Blocks the sync thread until both callbacks have run. If interrupted (the sync is
      // cancelled), nothing is written, as the results may be missing or left from an earlier run.
      latch.await();
    }
    catch (InterruptedException e)
    {
      // Restores the interrupt flag that await cleared, so the caller can still see the
      // cancellation.
      Thread.currentThread().interrupt();
      return;
    }
    finally
    {
      // Each sync makes its own queue, so its dispatcher threads end with the sync.
      requestQueue.stop();
    }

    // Only a non-empty list is applied. An empty list would make every stored stop fail the
    // contains check below and be deleted.
    if (null != stopsResult && null != stopsResult.getResults() && stopsResult.getResults().size() > 0)
    {
      ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
      for (Stop s : stopsResult.getResults())
      {
        ContentValues cv = new ContentValues();
        cv.put("stopId", s.getStopid());
        cv.put("fullname", s.getFullname());
        cv.put("shortname", s.getShortname());
        // Coordinates are stored only when a latitude is present, and the longitude is not checked
        // separately. Otherwise both columns stay unset in the inserted row.
        if (!TextUtils.isEmpty(s.getLatitude()))
        {
          cv.put("latitude", s.getLatitude());
          cv.put("longitude", s.getLongitude());
        }
        contentValues.add(cv);
      }

      try
      {
        // If bulkInsert fails, one skipped entry is counted, but stale-row deletion and the
        // timestamp below still run.
        int inserted = contentProviderClient.bulkInsert(MyDublinBusContract.Stops.contentUri, contentValues.toArray(new ContentValues[contentValues.size()]));
        syncResult.stats.numInserts += inserted;
      }
      catch (RemoteException e)
      {
        syncResult.stats.numSkippedEntries++;
      }
      for (Stop existingStop : existingStops)
      {
        // Membership uses the Stop model's equals on a List, so the check scans the downloaded
        // list once for every stored stop.
        if (!stopsResult.getResults().contains(existingStop))
        {
          try
          {
            contentProviderClient.delete(MyDublinBusContract.Stops.contentUri, "stopId = ?", new String[]{String.valueOf(existingStop.getStopid())});
          }
          catch (RemoteException e)
          {
            // These keys attach the failing stop's id and name to the exception logged next.
            Crashlytics.setInt("stop_id", existingStop.getStopid());
            Crashlytics.setString("stop_name", existingStop.getShortname());

            Crashlytics.logException(e);
          }
        }
      }

      // commit writes synchronously on the sync thread. The time in milliseconds is recorded
      // whenever a non-empty list arrived, even if the insert above failed.
      PreferenceManager.getDefaultSharedPreferences(getContext())
          .edit()
          .putLong("lastStopsUpdate", new Date().getTime())
          .commit();
    }

    if (null != routesResult && null != routesResult.getResults() && routesResult.getResults().size() > 0)
    {
      // Only routes whose operator is "bac" are kept, and the deletion check below compares
      // against this filtered list. Stored routes of any other operator are therefore removed.
      List<Route> routeResults = ListUtils.filter(routesResult.getResults(), new ListUtils.Predicate<Route>()
      {
        @Override
        public boolean test(Route route)
        {
          return route.getOperator().equals("bac");
        }
      });


      ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
      for (Route r : routeResults)
      {
        ContentValues cv = new ContentValues();
        cv.put("route", r.getRoute());
        cv.put("origin", r.getOrigin());
        cv.put("originLocalised", r.getOriginLocalized());
        cv.put("destination", r.getDestination());
        cv.put("destinationLocalised", r.getDestinationLocalized());
        contentValues.add(cv);
      }

      try
      {
        int inserted = contentProviderClient.bulkInsert(MyDublinBusContract.Routes.contentUri, contentValues.toArray(new ContentValues[contentValues.size()]));
        syncResult.stats.numInserts += inserted;
      }
      catch (RemoteException e)
      {
        syncResult.stats.numSkippedEntries++;
      }
      for (Route existingRoute : existingRoutes)
      {
        if (!routeResults.contains(existingRoute))
        {
          try
          {
            contentProviderClient.delete(MyDublinBusContract.Routes.contentUri, "route = ?", new String[]{existingRoute.getRoute()});
          }
          catch (RemoteException e)
          {
            Crashlytics.setString("route", existingRoute.getRoute());
            Crashlytics.logException(e);
          }
        }
      }

      // apply queues the write asynchronously, unlike the commit used for stops.
      PreferenceManager.getDefaultSharedPreferences(getContext())
          .edit()
          .putLong("lastRoutesUpdate", new Date().getTime())
          .apply();
    }
  }

  /**
   * Returns an empty list when the query throws or yields no cursor. With an empty snapshot, no
   * stops are deleted in this sync.
   */
  private List<Stop> loadStops(final ContentProviderClient contentProviderClient)
  {
    LinkedList<Stop> stops = new LinkedList<Stop>();
    try
    {
      Cursor cursor = contentProviderClient.query(MyDublinBusContract.Stops.contentUri, MyDublinBusContract.Stops.columns, null, null, null);
      if (null != cursor)
      {
        while (cursor.moveToNext())
        {
          stops.add(Stop.fromCursor(cursor));
        }
        cursor.close();
      }
    }
    catch (RemoteException ex)
    {
    }
    return stops;
  }

  /**
   * Mirrors loadStops for routes: a failed query gives an empty list, so no routes are deleted.
   */
  private List<Route> loadRoutes(final ContentProviderClient contentProviderClient)
  {
    LinkedList<Route> routes = new LinkedList<Route>();
    try
    {
      Cursor cursor = contentProviderClient.query(MyDublinBusContract.Routes.contentUri, MyDublinBusContract.Routes.columns, null, null, null);
      if (null != cursor)
      {
        while (cursor.moveToNext())
        {
          routes.add(Route.fromCursor(cursor));
        }
        cursor.close();
      }
    }
    catch (RemoteException ex)
    {
    }
    return routes;
  }
}
