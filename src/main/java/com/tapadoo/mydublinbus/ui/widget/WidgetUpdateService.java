/*
 * Supplies the rows of each widget's stop flipper, one row per saved screen, and keeps a shared
 * cache of real-time bus times for them. The static helpers, called from the provider and the
 * alarm receiver, push a partial update, notify that the flipper's data changed and clear the
 * cache. The factory then rebuilds its rows, and the first populated row with no cached answer
 * starts a network request. When that request answers or fails, the listeners store the result,
 * mark it answered and notify again, so the rows are rebuilt from the cache without a second
 * fetch.
 */
package com.tapadoo.mydublinbus.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.api.BusApi;
import com.tapadoo.mydublinbus.data.DataHelper;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime;
import com.tapadoo.mydublinbus.models.RealTimeBusResponse;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.Stop;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WidgetUpdateService extends RemoteViewsService {

  /**
   * Handles navigation
   *
   * @param context
   * @param appWidgetID
   * @param clickedID
   */
  public static void navigateFlipper(final Context context,
                                     final Integer appWidgetID,
                                     final Integer clickedID
  ) {

    Timber.d("Navigate Started");
    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mydublin_bus_widget);

    // Any id other than btnPrev moves the flipper forward.
    if (clickedID == R.id.btnPrev) {
      Timber.d("going back");
      views.showPrevious(R.id.widgetStopFlipper);
    } else {
      Timber.d("going forward");
      views.showNext(R.id.widgetStopFlipper);
    }

    assert appWidgetManager != null;

    // A partial update merges the flip into the existing views, keeping the adapter and click
    // intents set by updateWidget. A full update with this bare layout would replace them.
    appWidgetManager.partiallyUpdateAppWidget(appWidgetID, views);
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetID, R.id.widgetStopFlipper);
    // Clearing the cache also resets answered, so the next populated row fetches times for the
    // screen now shown.
    FlipperRemoteViewsFactory.clearBusTimes();
  }

  /**
   * Handles refresh request
   *
   * @param context
   * @param appWidgetId
   */
  public static void refreshWidget(final Context context,
                                   final Integer appWidgetId
  ) {

    Timber.d("Refresh Started");

    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mydublin_bus_widget);

    assert appWidgetManager != null;

    Timber.d("AppWidgetID is: " + appWidgetId);

    // This RemoteViews carries no changes. The real work is the data-changed notification, which
    // makes the factory rebuild its rows with the emptied cache.
    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetStopFlipper);
    FlipperRemoteViewsFactory.clearBusTimes();
  }

  @Override
  public RemoteViewsFactory onGetViewFactory(final Intent intent) {

    // The intent holds the widget id, which the factory keeps for its notifications and fill-in
    // intents.
    return new FlipperRemoteViewsFactory(this.getApplicationContext(), intent);
  }

  /**
   * Populate controls
   */
  public static class FlipperRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Holds all the mApp screens which are displayed above the flipper control
     */
    private List<ScreenInformation> screens = new ArrayList<>();

    /**
     * Counts getViewAt calls since the last onDataSetChanged. Only the call that brings it to 2
     * fills a row.
     */
    private int counter = 0;

    /**
     * RemoteViews of the RemoteViewsService
     */
    private RemoteViews views;

    /**
     * Cursor to store all the Database screens
     */
    private Cursor cursor;

    /**
     * Current screen information
     */
    private ScreenInformation screen;

    /**
     * App context
     */
    private Context context;

    /**
     * WidgetID
     */
    private int widgetId;

    /**
     * RequestQueue to be used by Volley
     */
    private RequestQueue requestQueue;

    /**
     * Application resources
     */
    private Resources resources;

    /**
     * Stop of the current screen
     */
    private Stop stop;

    /**
     * Static, so every factory instance and the static helpers share one list of times, whichever
     * widget or screen fetched them.
     */
    private static List<BusTime> busTimes = new ArrayList<>();

    /**
     * Set when the last request answered or failed, so that rows show busTimes as they are, even
     * empty, instead of fetching again. Cleared with busTimes.
     */
    private static boolean answered;

    public FlipperRemoteViewsFactory(final Context context,
                                     final Intent intent
    ) {

      this.context = context;
      widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID
      );
      resources = context.getResources();
      // Each factory has its own request queue, which is stopped in onDestroy.
      requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * Clears the cached bus times so they are fetched again.
     */
    public static void clearBusTimes() {
      busTimes.clear();
      answered = false;
    }

    @Override
    public void onCreate() {

      // Fetch the stoplists
      Timber.d("Getting content provider data");

      // Rows follow screenOrder ascending and screens holds them in that order, so position n of
      // the flipper maps to screens.get(n).
      cursor = context.getContentResolver().query(MyDublinBusContract.Screens.contentUri, MyDublinBusContract.Screens.columns, null, null, "screenOrder ASC");

      if (cursor == null) {
        Timber.d("Error reading data from content provider");
      } else if (cursor.getCount() < 1) {
        // With no screens, getCount returns 0 and the flipper shows the empty view set in
        // updateWidget.
        Toast.makeText(context, "You do not have any routes set up", Toast.LENGTH_LONG).show();
      } else {
        ArrayList<ScreenInformation> myScreens = new ArrayList<>();
        while (cursor.moveToNext()) {
          myScreens.add(ScreenInformation.fromCursor(cursor));

          screens = myScreens;
        }
      }
    }

    @Override
    public void onDataSetChanged() {
      // Resetting here lets the rebuild after each notification populate a row again.
      counter = 0;
    }

    @Override
    public void onDestroy() {
      screens.clear();
      // The cursor is kept open until here because getCount reads its count.
      cursor.close();
      clearBusTimes();
      requestQueue.stop();
    }

    @Override
    public int getCount() {
      return cursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(final int position) {

      // After onDataSetChanged sets counter to 0, the first call returns the bare row layout
      // (counter 1) and the second fills its row (counter 2). Later calls return bare layouts
      // again until the next data change.
      counter++;
      Timber.d("Getting view at: " + position);
      Timber.d("Counter is: " + counter);

      views = new RemoteViews(context.getPackageName(), R.layout.row_widget_bus_route);

      if (position <= getCount() && counter == 2) {
        screen = screens.get(position);

        // Looks the stop up by appending the screen's stop id to the stops URI. When no row comes
        // back, stop keeps the value from an earlier row, and the success listener filters with
        // whichever stop is stored.
        final Cursor stopCursor = context.getContentResolver().query(ContentUris.withAppendedId(MyDublinBusContract.Stops.contentUri, screen.getStopId()), MyDublinBusContract.Stops.columns, null, null, null);

        if (stopCursor != null) {

          if (stopCursor.moveToFirst()) {
            stop = Stop.fromCursor(stopCursor);
          }
          stopCursor.close();
        }

        // A screen with an empty name is left as the bare layout, with no times and no click
        // intents.
        if (!screen.getScreenName().isEmpty()) {

          // If there aren't any bus times and no answer since they were cleared, get some
          if (busTimes.isEmpty() && !answered) {
            fetchBusTimes();
          }

          views.setTextViewText(R.id.widget_route_heading, screen.getScreenName());

          // Shows at most four buses. With six cached times, indices 0 to 3 are filled; with two,
          // only 0 and 1; with none, the loop does not run.
          int size = 4;
          Timber.d("BusTimes size: " + busTimes.size());

          //If we have less than 4 bus times, we cant get them all
          if (busTimes.size() < 4) {
            size = busTimes.size();
          }

          for (int index = 0; index < size; index++) {
            Timber.d("Bus: " + busTimes.get(index).getName());
            Timber.d("Bus time: " + busTimes.get(index).getDueTime());
            // The minutes label is made visible only when the due time is not Due, compared
            // ignoring case.
            if (!busTimes.get(index).getDueTime().equalsIgnoreCase("Due")) {
              // View ids are looked up by name from the index, so for index 2 the row layout needs
              // views named min2, busName2 and busDueTime2.
              final int minId = resources.getIdentifier(("min" + index), "id", context.getPackageName());
              views.setViewVisibility(minId, View.VISIBLE);
            }

            final int busId = resources.getIdentifier(("busName" + index), "id", context.getPackageName());
            views.setTextViewText(busId, busTimes.get(index).getName());

            final int dueId = resources.getIdentifier(("busDueTime" + index), "id", context.getPackageName());
            views.setTextViewText(dueId, busTimes.get(index).getDueTime());
          }

          // These fill-in intents complete the service button template from updateWidget. The
          // refresh one carries only the widget id, which onReceive treats as a refresh, while the
          // launch one carries the stop name, which opens MainActivity.
          final Bundle extraRefresh = new Bundle();
          extraRefresh.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
          final Intent fillInRefresh = new Intent();
          fillInRefresh.putExtras(extraRefresh);
          Bundle extra = new Bundle();
          extra.putString("com.tapadpp.mydublinbus.stop_name", screen.getScreenName());
          Intent fillInLaunch = new Intent();
          fillInLaunch.putExtras(extra);

          views.setOnClickFillInIntent(R.id.btnLaunchAppButton, fillInLaunch);
          views.setOnClickFillInIntent(R.id.widgetRefreshButton, fillInRefresh);
        }
      }
      return views;
    }

    @Override
    public RemoteViews getLoadingView() {
      // Null makes the host use its default loading view.
      return null;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    /**
     * Get the realtime information for a stop.
     */
    private synchronized void fetchBusTimes() {

      Timber.d("Getting bus times and names " + screen.getStopId());
      // The request is tagged with this factory and marked not to be cached, so each fetch skips
      // any earlier stored response.
      final Request busTimeRequest = BusApi.getInstance().requestRealTimeInfo(screen.getStopId(), createSuccessListener(), createErrorListener());
      busTimeRequest.setTag(this);
      busTimeRequest.setShouldCache(false);
      requestQueue.add(busTimeRequest);
      // The refresh button stays hidden and the progress spinner visible until one of the
      // listeners has the rows built again, which then fetch no more.
      views.setViewVisibility(R.id.widgetRefreshButton, View.GONE);
      views.setViewVisibility(R.id.widgetProgress, View.VISIBLE);
    }

    /**
     * Creates the Success listener response for the Volley request.
     *
     * @return the listener that stores the filtered bus times
     */
    private Response.Listener<RealTimeBusResponse> createSuccessListener() {

      return new Response.Listener<RealTimeBusResponse>() {

        @Override
        public void onResponse(RealTimeBusResponse response) {

          views.setViewVisibility(R.id.widgetRefreshButton, View.VISIBLE);
          views.setViewVisibility(R.id.widgetProgress, View.GONE);

          // DataHelper narrows the response using the current screen and stop, and the result then
          // replaces the shared list.
          busTimes = DataHelper.filterBusTimes(response.getResults(), screen, stop);
          answered = true;

          final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

          assert (appWidgetManager != null);

          // This notification reaches onDataSetChanged, resets counter and rebuilds the rows,
          // which now read the cached times instead of fetching.
          appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.widgetStopFlipper);
        }
      };
    }

    /**
     * Creates the Error listener response for the Volley request.
     *
     * @return the listener that restores the refresh button
     */
    private Response.ErrorListener createErrorListener() {

      return new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

          views.setViewVisibility(R.id.widgetRefreshButton, View.VISIBLE);
          views.setViewVisibility(R.id.widgetProgress, View.GONE);

          // The row above was already handed out: rows built again show the refresh button.
          answered = true;
          AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.widgetStopFlipper);
        }
      };
    }
  }
}
