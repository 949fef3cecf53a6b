/*
 * Shows the stops of one route, whose number arrives as an intent extra, in an expandable list
 * with one group per route variant and one row per stop. Two cursor loaders feed it: loader 0
 * reads the cached rows for that route, and loader 1 reads the whole stop table. Each result is
 * kept in a field, and the shared adapter redraws from both. When the route cache is empty or
 * older than two days, a background service is started to fetch it, and that service's failures
 * arrive as a local broadcast that shows a toast. Tapping a stop that is not yet added starts an
 * insert task for it.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.data.InsertStopScreenTask;
import com.tapadoo.mydublinbus.data.MyDublinBusContentProvider;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.data.StopsPerRouteService;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.models.StopsPerRoute;
import com.tapadoo.mydublinbus.models.StopsPerRouteResult;
import com.tapadoo.mydublinbus.ui.views.StopRouteRowHolder;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as its own loader callback and child click listener, so `this` is handed to both the loader
 * manager and the list.
 */
public class StopsPerRouteActivity
    extends AppCompatActivity
    implements LoaderManager.LoaderCallbacks<Cursor>
             , ExpandableListView.OnChildClickListener {

  @BindView(R.id.elvStops)
  ExpandableListView elvStops;
  @BindView(android.R.id.empty)
  View               empty;
  /**
   * The adapter reads `routeResult` and `stops` straight from the outer instance, so any change to
   * either field must be followed by a notify call.
   */
  private StopsAdapter       adapter;
  /**
   * Stays null until loader 0 delivers a non-empty cursor, and is set back to null on an empty
   * cursor or a reset; while it is null the adapter reports zero groups.
   */
  private StopsPerRouteResult     routeResult;
  /**
   * Holds only the most recent insert task; each click that inserts replaces the reference.
   */
  private InsertStopScreenTask insertTask;
  /**
   * Built once in onCreate and then called from background threads in getChildView.
   */
  private Geocoder                 geocoder;

  /**
   * Registered in onStart and unregistered in onStop, so a fetch error shows a toast only while
   * the activity is started.
   */
  private BroadcastReceiver errorReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      Toast.makeText(StopsPerRouteActivity.this, "Error fetching stops, please try again", Toast.LENGTH_SHORT).show();
    }

  };

  /**
   * Rows from loader 1, used by resolveStop to swap a route's stop for the stored one with the
   * same id; set to null when that loader resets.
   */
  private ArrayList<Stop> stops = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate and setContentView so the views inflate with it;
    // period 0 selects AppTheme and any other value selects AppTheme_Night.
    if(TimeOfDay.getInstance()
                .getPeriod() == 0) {
      setTheme(R.style.AppTheme);
    }
    else {
      setTheme(R.style.AppTheme_Night);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stops_per_route);
    ButterKnife.bind(this);
    if(getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    this.adapter = new StopsAdapter();
    // The empty view shows while the adapter reports zero groups, which is the case until
    // non-empty route rows load.
    this.elvStops.setEmptyView(this.empty);
    this.elvStops.setAdapter(this.adapter);
    this.elvStops.setOnChildClickListener(this);

    this.geocoder = new Geocoder(getApplicationContext());
  }

  @Override
  protected void onStart() {
    super.onStart();
    LocalBroadcastManager.getInstance(this)
                                 .registerReceiver(this.errorReceiver, new IntentFilter("com.tapadoo.mydublinbus.ERRORSTOPSPERROUTE"));
  }

  @Override
  protected void onStop() {
    LocalBroadcastManager.getInstance(this)
                                 .unregisterReceiver(this.errorReceiver);
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The route is read from the intent on every resume and passed to loader 0 in a bundle under
    // "route", which onCreateLoader reads back.
    final String route = getIntent().getStringExtra("com.tapadoo.mydublinbus.ROUTE");
    setTitle(getString(R.string.fmt_stops_per_route_title, route));

    final Bundle bundle = new Bundle();
    bundle.putString("route", route);

    // restartLoader, unlike initLoader, discards earlier results, so both queries run again on
    // each resume; loader 1 takes no arguments.
    getSupportLoaderManager()
          .restartLoader(1, null, this);
    getSupportLoaderManager()
          .restartLoader(0, bundle, this);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if(item.getItemId() == android.R.id.home) {
      NavUtils.navigateUpFromSameTask(this);
      return true;
    }
    else if(item.getItemId() == R.id.miRefresh) {
      // Refresh only hands off to the application's data sync; this method does not wait for it.
      BusApplication.fromApplication(getApplication())
                    .requestDataSync();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    // Any id other than 0 or 1 returns null.
    Loader<Cursor> loader = null;
    if(id == 0) {
      final String route = args.getString("route");
      // Selects one route's rows ordered by `_id`, so StopsPerRouteResult.fromCursor reads them in
      // the order they were stored.
      loader = new CursorLoader(this, MyDublinBusContract.StopsPerRoute.contentUri, MyDublinBusContract.StopsPerRoute.columns, "routeNumber = ?", new String[]{route},
          "_id ASC");
    }
    else if(id == 1) {
      // Reads every stop, with no filter and no sort order.
      loader = new CursorLoader(this, MyDublinBusContract.Stops.contentUri, MyDublinBusContract.Stops.columns, null, null, null);
    }
    return loader;
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
    // The count is taken before the cursor is moved; it decides below whether the route cache is
    // empty.
    final int count = cursor.getCount();
    // A cursor delivered again when the activity restarts has been read already.
    cursor.moveToPosition(-1);
    if(loader.getId() == 1) {
      final ArrayList<Stop> stops = new ArrayList<>();
      while(cursor.moveToNext()) {
        stops.add(Stop.fromCursor(cursor));
      }
      // A new list replaces the field, and the rows are redrawn so their tick marks reflect the
      // stored stops.
      this.stops = stops;
      this.adapter.notifyDataSetChanged();
    }
    else {
      final CursorLoader cursorLoader = (CursorLoader) loader;
      final String[] selectionArgs = cursorLoader.getSelectionArgs();
      // selectionArgs[0] is the route number that onCreateLoader put in the "routeNumber = ?"
      // selection.
      Timber.d(" New cursor for route " + selectionArgs[0] + " with " + count + " items");
      // An empty cache clears the list and asks StopsPerRouteService to fetch this route.
      if(count == 0) {
        this.routeResult = null;
        this.adapter.notifyDataSetChanged();
        final Intent stopIntent = new Intent(this, StopsPerRouteService.class);
        stopIntent.putExtra("com.tapadoo.mydublinbus.route", cursorLoader.getSelectionArgs()[0]);
        startService(stopIntent);
      }
      else {
        this.routeResult = StopsPerRouteResult.fromCursor(cursor);
        this.adapter.notifyDataSetChanged();
        // Every group is expanded, so all variants show their stops at once.
        final int groups = this.adapter.getGroupCount();
        for(int i = 0; i < groups; i++) {
          this.elvStops.expandGroup(i);
        }
        // refresh the cached stops when they are older than two days
        if(this.routeResult != null && this.routeResult.getTimestamp() != null && new Date().getTime() - this.routeResult.getTimestamp()
                                                                                                                            .getTime() > 172800000L) {
          // Reached when now minus the timestamp exceeds 172800000 ms, which is 2 × 24 × 3600 ×
          // 1000. A cache written 49 hours ago gives 176400000 ms and triggers a refetch, while
          // the old rows stay on screen.
          final Intent stopIntent = new Intent(this, StopsPerRouteService.class);
          stopIntent.putExtra("com.tapadoo.mydublinbus.route", this.routeResult.getRoute());
          startService(stopIntent);
        }
      }
    }
  }

  /**
   * Only the field for the reset loader is cleared; resolveStop copes with null stops, and the
   * adapter shows nothing while routeResult is null.
   */
  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    if(loader.getId() == 1) {
      this.stops = null;
    }
    else {
      this.routeResult = null;
    }
  }

  /**
   * Groups are the entries of routeResult.getResults(), and children are each entry's stops; every
   * accessor returns 0 or null while routeResult is null.
   */
  class StopsAdapter
      extends BaseExpandableListAdapter {

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return getChildStop(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
      return getGroupRoute(groupPosition);
    }

    @Override
    public int getGroupCount() {
      if(StopsPerRouteActivity.this.routeResult == null) {
        return 0;
      }
      return StopsPerRouteActivity.this.routeResult.getResults()
                                                   .size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      if(StopsPerRouteActivity.this.routeResult == null) {
        return 0;
      }
      return StopsPerRouteActivity.this.routeResult.getResults()
                                                   .get(groupPosition)
                                                   .getStops()
                                                   .size();
    }

    public StopsPerRoute getGroupRoute(int groupPosition) {
      if(StopsPerRouteActivity.this.routeResult == null) {
        return null;
      }
      return StopsPerRouteActivity.this.routeResult.getResults()
                                                   .get(groupPosition);
    }

    public Stop getChildStop(int groupPosition, int childPosition) {
      if(StopsPerRouteActivity.this.routeResult == null) {
        return null;
      }
      return StopsPerRouteActivity.this.routeResult.getResults()
                                                   .get(groupPosition)
                                                   .getStops()
                                                   .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      // Joins the decimal digits of both positions into one number: group 1, child 2 gives the
      // string "12" and the id 12.
      return Long.parseLong("" + groupPosition + childPosition);
    }

    @Override
    public boolean hasStableIds() {
      // Ids are not declared stable, so the list does not match rows across data changes by id.
      return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // A recycled header is reused directly as a TextView, so the root of row_addlist_header must
      // be a TextView.
      TextView tv = (TextView) convertView;
      if(tv == null) {
        tv = (TextView) getLayoutInflater().inflate(R.layout.row_addlist_header, parent, false);
      }
      final StopsPerRoute route = getGroupRoute(groupPosition);
      // The header reads origin, then a dashed right arrow, then destination.
      tv.setText(route.getOrigin() + " \u21e2 " + route.getDestination());
      return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      // A holder is created and bound only when a row is first inflated, and is stored under
      // TAG_STOPHOLDER so recycled rows reuse it.
      if(convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.row_addlist_stoproute, parent, false);
        final StopRouteRowHolder holder = new StopRouteRowHolder();
        ButterKnife.bind(holder, convertView);
        convertView.setTag(R.id.TAG_STOPHOLDER, holder);
      }
      final StopRouteRowHolder holder = (StopRouteRowHolder) convertView.getTag(R.id.TAG_STOPHOLDER);

      final StopsPerRoute route = getGroupRoute(groupPosition);
      final Stop stop = getChildStop(groupPosition, childPosition);

      // Uses the stop from loader 1 with the same id when there is one, otherwise the route's own
      // stop.
      final Stop resolvedStop = resolveStop(stop);

      holder.header.setText(String.valueOf(resolvedStop.getStopid()));
      holder.details.setText(resolvedStop.getDisplayAddress());

      // This provider lookup runs on every bind; a stored stop's full name is appended to the
      // address.
      final Stop dbStop = MyDublinBusContentProvider.findStop(getApplicationContext(), resolvedStop.getStopid());
      if(dbStop != null) {
        holder.details.setText(String.format("%s, %s", resolvedStop.getDisplayAddress(), dbStop.getFullname()));
      }
      else {
        // try to parse addr
        if(!TextUtils.isEmpty(resolvedStop.getLatitude()) && !TextUtils.isEmpty(resolvedStop.getLongitude())) {
          // Reverse geocoding runs on the AsyncTask pool and asks for one result. Only a non-empty
          // street name is posted back to the UI thread.
          AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
              // A geocoder IOException is caught and ignored, which leaves the bare address shown.
              try {
                final List<Address> addresses = StopsPerRouteActivity.this.geocoder.getFromLocation(Double.valueOf(resolvedStop.getLatitude()), Double.valueOf(resolvedStop
                                                                                                                                                                       .getLongitude()), 1);
                if(addresses != null && !addresses.isEmpty()) {
                  if(!TextUtils.isEmpty(addresses.get(0)
                                                                            .getThoroughfare())) {
                    runOnUiThread(new Runnable() {
 
                      @Override
                      public void run() {
                        // The row may have been recycled for another stop or already extended by
                        // the time this runs. The text is changed only if it still equals this
                        // stop's bare address and differs, ignoring case, from the street name.
                        if(holder.details.getText()
                                         .equals(resolvedStop.getDisplayAddress()) && !holder.details.getText()
                                                                                                     .toString()
                                                                                                     .equalsIgnoreCase(addresses.get(0)
                                                                                                                                                           .getThoroughfare())) {
                          holder.details.setText(String.format("%s, %s", resolvedStop.getDisplayAddress(), addresses.get(0)
                                                                                                                                               .getThoroughfare()));
                        }
                      }
 
                    });
                  }
                }
              }
              catch(IOException e) {
              }
            }
          });
        }
      }
      // The tick shows whether the resolved stop is already added.
      if(resolvedStop.isAdded()) {
        // tick
        holder.tick.setVisibility(View.VISIBLE);
      }
      else {
        // no tick
        holder.tick.setVisibility(View.GONE);
      }
      return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

  }

  /**
   * The tapped stop is resolved against the stop table so its added flag is current; already-added
   * stops are ignored, and the click is consumed either way.
   */
  @Override
  public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
    final Stop s = resolveStop(this.adapter.getChildStop(groupPosition, childPosition));
    if(!s.isAdded()) {
      this.insertTask = new InsertStopScreenTask(this);
      // THREAD_POOL_EXECUTOR lets the insert run alongside other AsyncTasks instead of waiting in
      // the default serial queue.
      this.insertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
    }
    return true;
  }

  /**
   * Does a linear search of the loader 1 list for a matching stop id. It returns the argument
   * unchanged when the list is null or has no match.
   */
  private Stop resolveStop(final Stop s) {
    final ArrayList<Stop> stops = this.stops;
    if(stops == null) {
      return s;
    }
    for(final Stop stop : stops) {
      if(stop.getStopid() == s.getStopid()) {
        return stop;
      }
    }
    return s;
  }
  
}
