/*
 * Lets the user type text and see matching bus routes and stops from the local content provider in
 * an expandable list of up to two groups, and add a stop by tapping it. Each edit of the input
 * restarts two cursor loaders, one for stops and one for routes. Their results fill the shared
 * stops and routes lists, which the inner adapter reads to decide how many groups exist and which
 * group holds what. A sync status observer keeps a reloading flag and a progress bar current, and
 * while that flag is set it overrides the empty-list text chosen by the search steps.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.data.InsertStopScreenTask;
import com.tapadoo.mydublinbus.data.MyDublinBusContentProvider;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.helper.ActivityUtils;
import com.tapadoo.mydublinbus.models.Route;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.ui.views.StopRouteRowHolder;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to search for a stop or route
 */
public class FindStopActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener {

    @BindView(R.id.etInput)
    EditText etInput;

    @BindView(android.R.id.empty)
    View emptyView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.emptyText)
    TextView emptyText;

    @BindView(R.id.llStopsAndRoutes)
    ExpandableListView llStopsandRoutes;

    /**
     * Reads stops and routes directly, so expandGroups must notify it after either list changes.
     */
    private StopAndRouteAdapter adapter;

    /**
     * Filled by loader 0 and shown under the stops group; cleared on empty input or when the
     * loader is reset.
     */
    ArrayList<Stop> stops = new ArrayList<>();

    /**
     * Filled by loader 1; when non-empty it takes group 0 and moves stops to group 1.
     */
    ArrayList<Route> routes = new ArrayList<>();

    ArrayList<Object> items = new ArrayList<>();

    /**
     * True while a sync is active or pending; while set, setEmptyText ignores its argument and
     * shows the fetch text.
     */
    private boolean reloading = false;

    /**
     * Set on each text edit and cleared once onScroll hides the keyboard, so the keyboard is
     * hidden at most once per edit.
     */
    private boolean searchPending;

    private Geocoder geocoder;

    /**
     * Token returned by addStatusChangeListener, needed to unregister the observer in onDestroy.
     */
    private Object syncStatusHandle;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it; period 0 selects the day theme and any other value the night theme.
        if (TimeOfDay.getInstance().getPeriod() == 0) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Night);
        }

        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_find_stop);

        // Binding must follow setContentView, because it looks up the views by id in the inflated
        // layout.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        adapter = new StopAndRouteAdapter();

        // With the empty view attached, the list shows the progress bar and empty text whenever
        // getGroupCount returns 0.
        llStopsandRoutes.setEmptyView(emptyView);
        llStopsandRoutes.setAdapter(adapter);
        llStopsandRoutes.setOnScrollListener(this);
        etInput.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Done hides the keyboard and consumes the action; any other action is left to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ActivityUtils.hideKeyboard(FindStopActivity.this);
                    return true;
                }
                return false;
            }
        });

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Not Implemented.
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Not Implemented.
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Marks that the user is typing, so the next large enough scroll can dismiss the
                // keyboard.
                searchPending = true;
                // The text is trimmed, so input of only spaces counts as empty and resets the
                // list.
                search(etInput.getText().toString().trim());
            }
        });

        llStopsandRoutes.setOnChildClickListener(this);

        // Listens for both pending and active sync changes; the observer only refreshes the UI
        // state and holds no data itself.
        syncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING
                | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver() {
            @Override
            public void onStatusChanged(final int which) {
                updateSyncState();
            }
        });
        // Starts the data check, then reads the sync state at once, since the observer only
        // reports later changes.
        BusApplication.fromApplication(getApplication()).startDataCheck();
        updateSyncState();

        // Created once here and reused by every stop row's background lookup.
        geocoder = new Geocoder(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the observer added in onCreate, so its callbacks stop reaching the destroyed
        // activity.
        ContentResolver.removeStatusChangeListener(syncStatusHandle);
        super.onDestroy();
    }

    /**
     * Updates the UI to reflect data syncing state
     */
    private void updateSyncState() {
        // Posted to the UI thread because it changes views and is also reached from the sync
        // observer callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Account account = BusApplication.fromApplication(getApplication()).getAccount();
                if (ContentResolver.isSyncActive(account, "com.tapadoo.mydublinbus.provider")
                        || ContentResolver.isSyncPending(account, "com.tapadoo.mydublinbus.provider")) {
                    // Because reloading is set before setEmptyText runs, the reloading_stops text
                    // passed here is replaced by the fetch_stop_route text.
                    reloading = true;
                    setEmptyText(getString(R.string.reloading_stops));
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    reloading = false;
                    // After a sync ends the empty text is blank until the next search step sets
                    // it.
                    setEmptyText("");
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets the empty list TextView text. To reset it, pass an empty string.
     *
     * @param text The text to display in the TextView
     */
    private void setEmptyText(final String text) {
        if (reloading) {
            emptyText.setText(getString(R.string.fetch_stop_route));
        } else {
            emptyText.setText(text);
        }
    }

    /**
     * Searches the stops and routes for the given text
     *
     * @param filter String to search database for
     */
    private void search(final String filter) {
        // Empty input clears both lists. expandGroups then finds zero groups and sets the
        // no-results text, which the next call replaces with the search hint, so this order
        // decides what the user sees.
        if (TextUtils.isEmpty(filter)) {
            stops.clear();
            routes.clear();
            expandGroups();
            setEmptyText(getString(R.string.hint_begin_search));
            return;
        }
        setEmptyText(getString(R.string.searching));
        final Bundle b = new Bundle();
        b.putString("search", filter);
        // restartLoader, unlike initLoader, drops the previous query and runs a new one with the
        // new bundle, so each keystroke gets fresh results under the same ids 0 and 1.
        getSupportLoaderManager().restartLoader(0, b, this);
        getSupportLoaderManager().restartLoader(1, b, this);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.find_stops_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up hides the keyboard before leaving, so it does not stay open over the parent screen.
        if (item.getItemId() == android.R.id.home) {

            ActivityUtils.hideKeyboard(FindStopActivity.this);
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (item.getItemId() == R.id.miRefresh) {
            // Refresh only requests a sync; the progress bar and empty text change later through
            // the sync observer.
            BusApplication.fromApplication(getApplication()).requestDataSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the adapter and expands each group present, since groups start collapsed; with no
     * groups it sets the no-results text instead.
     */
    private void expandGroups() {
        adapter.notifyDataSetChanged();
        final int count = adapter.getGroupCount();
        // The count is 0, 1 or 2, one for each non-empty list. For example, routes found and no
        // stops gives 1 and expands group 0, which then holds the routes.
        if (count == 2) {
            llStopsandRoutes.expandGroup(0);
            llStopsandRoutes.expandGroup(1);
        } else if (count == 1) {
            llStopsandRoutes.expandGroup(0);
        } else {
            setEmptyText(getString(R.string.no_stops_or_routes_found));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle bundle) {
        // Wraps the filter for substring matching, so "46" becomes "%46%" and matches any id or
        // name containing 46; a % or _ typed by the user also acts as a LIKE wildcard.
        final String search = "%" + bundle.getString("search") + "%";
        // One argument for each placeholder; all three columns are matched against the same
        // pattern.
        final String[] args = {search, search, search};
        // Id 0 queries stops ordered by stop id and id 1 queries routes ordered by route; any
        // other id returns null.
        if (loaderId == 0) {
            return new CursorLoader(this, MyDublinBusContract.Stops.contentUri, MyDublinBusContract.Stops.columns,
                    "stopId LIKE ? OR shortname LIKE ? OR fullname LIKE ?", args, "stopId ASC");
        } else if (loaderId == 1) {
            return new CursorLoader(this, MyDublinBusContract.Routes.contentUri, MyDublinBusContract.Routes.columns,
                    "route LIKE ? OR origin LIKE ? OR destination LIKE ?", args, "route ASC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Case 0 fills stops and case 1 fills routes, matching the ids in onCreateLoader. A cursor
        // delivered again when the activity restarts has been read already, so it is rewound.
        data.moveToPosition(-1);
        switch (loader.getId()) {
            case 0:
                stops.clear();
                while (data.moveToNext()) {
                    stops.add(Stop.fromCursor(data));
                }
                // Each loader refreshes the list on its own, so the groups can briefly show one
                // finished query next to the other list's previous contents.
                expandGroups();
                break;
            case 1:
                routes.clear();
                while (data.moveToNext()) {
                    routes.add(Route.fromCursor(data));
                }
                expandGroups();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the rows that were read from the cursor being released.
        switch (loader.getId()) {
            case 0:
                stops.clear();
                break;
            case 1:
                routes.clear();
                break;
            default:
                break;
        }
    }

    /**
     * Handles a click on a route or stop row
     *
     * @param parent        The ListView
     * @param v             The view clicked
     * @param groupPosition Position of the group in the list
     * @param childPosition Position of view in the group
     * @param id            ID of the row clicked
     * @return if the click was consumed or not
     */
    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        // Same rule as the adapter: group 0 holds routes only when any routes exist; otherwise
        // every child belongs to the stops list.
        final boolean isRouteGroup = groupPosition == 0 && routes.size() > 0;
        if (isRouteGroup) {
            final Route selectedRoute = routes.get(childPosition);
            final Intent routeIntent = new Intent(FindStopActivity.this, StopsPerRouteActivity.class);
            // The route is passed under this extra key to the screen listing that route's stops.
            routeIntent.putExtra("com.tapadoo.mydublinbus.ROUTE", selectedRoute.getRoute());
            startActivity(routeIntent);
        } else {
            final Stop selectedStop = stops.get(childPosition);
            // A stop already marked added is not inserted again; otherwise the insert runs on the
            // thread pool, so it does not queue behind other AsyncTasks.
            if (!selectedStop.isAdded()) {
                new InsertStopScreenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedStop);
            }
            // A stop click is reported as handled; a route click falls through and returns false.
            return true;
        }
        return false;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (llStopsandRoutes.getChildCount() < 1) {
            return;
        }
        // The offset is how far the first visible child has moved above the list top, so a child
        // whose top is at -120 gives 120.
        final int curScroll = -llStopsandRoutes.getChildAt(0).getTop();
        // The keyboard is only hidden after a typed search, once the list has scrolled more than
        // 100 pixels and past its first item; clearing the flag leaves later scrolls alone.
        if (searchPending && curScroll > 100) {
            if (totalItemCount > 0 && firstVisibleItem > 0) {
                ActivityUtils.hideKeyboard(this);
                searchPending = false;
            }
        }

    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    /**
     * Maps the two lists onto at most two groups. With routes present, group 0 is routes and group
     * 1 is stops; without routes, group 0 is stops.
     */
    class StopAndRouteAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            if (groupPosition == 0) {
                if (routes.size() > 0) {
                    return routes.get(childPosition);
                }
                return stops.get(childPosition);
            }
            return stops.get(childPosition);
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            // Ids come from the model's hashCode; hasStableIds returns false, so the list does not
            // rely on them staying the same.
            return getChild(groupPosition, childPosition).hashCode();
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                // Header rows are reused as TextViews, so row_addlist_header must have a TextView
                // as its root.
                view = (TextView) getLayoutInflater().inflate(R.layout.row_addlist_header, parent, false);
            }
            view.setText(getGroupTitle(groupPosition));
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView, final ViewGroup parent) {
            // Repeats the group rule from getChild, because group 0 changes meaning with the
            // routes list.
            final boolean isRouteGroup = groupPosition == 0 && routes.size() > 0;
            if (isRouteGroup) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.row_addlist_stoproute, parent, false);
                    // The holder is created and bound once for each new row and kept in a tag, so
                    // reused rows skip the view lookups.
                    final StopRouteRowHolder holder = new StopRouteRowHolder();
                    ButterKnife.bind(holder, itemView);
                    itemView.setTag(R.id.TAG_STOPHOLDER, holder);
                }

                final StopRouteRowHolder holder = (StopRouteRowHolder) itemView.getTag(R.id.TAG_STOPHOLDER);

                final Route route = routes.get(childPosition);
                holder.header.setText(route.getRoute());
                holder.details.setText(String.format("%s %s %s", route.getOrigin(), " \u21e2 ", route.getDestination()));
                // Route rows never show the tick, which marks only stops that are already added.
                holder.tick.setVisibility(View.GONE);

                return itemView;
            } else {
                View stopItemView = convertView;
                if (stopItemView == null) {
                    stopItemView = getLayoutInflater().inflate(R.layout.row_addlist_stoproute, parent, false);
                    final StopRouteRowHolder holder = new StopRouteRowHolder();
                    ButterKnife.bind(holder, stopItemView);
                    stopItemView.setTag(R.id.TAG_STOPHOLDER, holder);
                }

                final StopRouteRowHolder holder = (StopRouteRowHolder) stopItemView.getTag(R.id.TAG_STOPHOLDER);
                // Guards against drawing a stops-group row while the stops list is empty.
                if (!stops.isEmpty()) {
                    final Stop stop = stops.get(childPosition);
                    holder.header.setText(String.valueOf(stop.getStopid()));
                    holder.details.setText(stop.getDisplayAddress());

                    // Prefer the stored stop's full name, otherwise look up the street name
                    final Stop localStop = MyDublinBusContentProvider.findStop(getApplicationContext(), stop.getStopid());
                    // A locally stored stop gets its full name appended to the address; otherwise
                    // a background Geocoder lookup may append the street name.
                    if (localStop != null) {
                        holder.details.setText(String.format("%s, %s", stop.getDisplayAddress(), localStop.getFullname()));
                    } else {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Asks for at most one address at the stop's coordinates; this
                                    // runs off the UI thread and can throw IOException.
                                    final List<Address> addresses = geocoder.getFromLocation(Double.valueOf(stop.getLatitude()),
                                            Double.valueOf(stop.getLongitude()), 1);
                                    if (addresses != null && !addresses.isEmpty()) {
                                        if (!TextUtils.isEmpty(addresses.get(0).getThoroughfare())) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The text is only changed while it still equals
                                                    // this stop's display address, so a row that was
                                                    // reused for another stop or already extended is
                                                    // left alone.
                                                    if (holder.details.getText().equals(stop.getDisplayAddress())) {
                                                        // Skips the append when the street name would only
                                                        // repeat the text already shown.
                                                        if (!holder.details.getText().toString().equalsIgnoreCase(addresses.get(0).getThoroughfare())) {
                                                            holder.details.setText(String.format("%s, %s", stop.getDisplayAddress(), addresses.get(0).getThoroughfare()));
                                                        }
                                                    }
                                                }
                                            });

                                        }
                                    }

                                } catch (IOException ignored) {
                                    // Address lookup failed; keep the stop's own address
                                }
                            }
                        });
                    }
                    // The tick is also hidden when not added, because a reused row may still show
                    // the previous stop's tick.
                    if (stop.isAdded()) {
                        holder.tick.setVisibility(View.VISIBLE);
                    } else {
                        holder.tick.setVisibility(View.GONE);
                    }
                }
                return stopItemView;
            }
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            // Group 1 exists only when both lists are non-empty and always holds stops; group 0
            // holds routes if any exist, else stops.
            if (groupPosition == 1) {
                return stops.size();
            }
            if (routes.size() < 1) {
                return stops.size();
            }
            return routes.size();
        }

        @Override
        public Object getGroup(final int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // One group for each non-empty list, so the result is 0, 1 or 2; at 0 the list shows
            // its empty view.
            int size = 0;
            if (stops.size() > 0) {
                size += 1;
            }
            if (routes.size() > 0) {
                size += 1;
            }

            return size;
        }

        public String getGroupTitle(final int groupPosition) {
            // Titles follow the same rule as getChild, so each header matches its rows.
            if (groupPosition == 0) {
                if (routes.size() > 0) {
                    return getString(R.string.find_header_routes);
                }
                return getString(R.string.find_header_stops);
            }
            return getString(R.string.find_header_stops);
        }
    }
}
