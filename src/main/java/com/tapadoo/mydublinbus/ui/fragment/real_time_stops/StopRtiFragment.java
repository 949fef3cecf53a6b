/*
 * Shows live arrival times for one stop screen and keeps them current. onCreate reads the
 * ScreenInformation argument and loads the matching Stop row. onResume registers a connectivity
 * receiver, requests data and starts a timer, and all of these call refreshBusTimes(); onPause
 * undoes the receiver and the timer. Answers arrive through the listeners from
 * createRealTimeListener() and createErrorListener(), which either filter and trim the times into
 * busTimes for BusTimeAdapter or clear the rows so the empty view shows. A long press removes a
 * route from busTimes, adds it to the screen's filters and saves them with UpdateFilterTask.
 */
package com.tapadoo.mydublinbus.ui.fragment.real_time_stops;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.api.LiveBusTimeDataCache;
import com.tapadoo.mydublinbus.data.DataHelper;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.lib.api.room.dao.BusTime;
import com.tapadoo.mydublinbus.models.RealTimeBusResponse;
import com.tapadoo.mydublinbus.lib.api.model.RealTimeBusResult;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.ui.activity.main.MainActivity;
import com.tapadoo.mydublinbus.utils.FontBook;

import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class StopRtiFragment extends Fragment {

    @BindView(R.id.tvEmptyHeader)
    TextView emptyHeader;
    @BindView(R.id.busTimesList)
    ListView list;
    @BindView(R.id.tvEmptyMessage)
    TextView emptyMessage;
    @BindView(R.id.llEmpty)
    LinearLayout emptyLayout;
    @BindView(R.id.ivErrorImage)
    ImageView ivErrorImage;
    /**
     * Day and night text colours, read from resources in onCreateView and used by
     * applyThemeColors() and by every row in getView().
     */
    private int dayFontColor;
    private int nightFontColor;

    private ScreenInformation screenInformation;
    /**
     * Read from MainActivity on each resume. Case 0 and case 2 pick a colour set, and any other
     * value leaves the colours unchanged.
     */
    private int themeMode;
    @BindView(R.id.route_heading)
    TextView heading;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    private Timer refreshTimer;
    private boolean refreshing;
    private Stop stop;
    /**
     * The rows now shown. The adapter is built over this same list object, so removing entries
     * here and calling notifyDataSetChanged() updates the screen. Each successful response
     * replaces it.
     */
    private List<BusTime> busTimes;

    private UpdateFilterTask updateFilterTask;

    /**
     * Stores the ScreenInformation under the key that onCreate reads back, so fragments must be
     * made through this method.
     */
    public static StopRtiFragment newInstance(final ScreenInformation screenInformation) {
        final StopRtiFragment fragment = new StopRtiFragment();
        final Bundle args = new Bundle();
        args.putParcelable("com.tapadoo.mydublinbus.SCREENINFO", screenInformation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenInformation = getArguments().getParcelable("com.tapadoo.mydublinbus.SCREENINFO");

        // Looks up the one stop row by appending the screen's stop id to the stops URI. If the
        // cursor is null or empty, stop stays null, and that null later reaches
        // DataHelper.filterBusTimes.
        final Cursor cursor = getActivity().getContentResolver().query(ContentUris.withAppendedId(MyDublinBusContract.Stops.contentUri, screenInformation.getStopId()), MyDublinBusContract.Stops.columns, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            stop = Stop.fromCursor(cursor);
            Timber.d("Stop " + stop.getShortname() + " has lat / lng " + stop.getLatitude() + " , " + stop.getLongitude());
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_buslist, container, false);

        dayFontColor = getResources().getColor(R.color.dayTimeFont);
        nightFontColor = getResources().getColor(R.color.nightTimeFont);

        // Binding has to happen before any @BindView field is used below; after this call those
        // fields point into v.
        ButterKnife.bind(StopRtiFragment.this, v);

        FontBook.applyTypeface(getActivity(), emptyHeader);

        // offset the refresh indicator by the action bar height
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        swipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typedValue.resourceId));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.black, R.color.nightTime, R.color.dayTime);

        heading.setText(screenInformation.getScreenName());

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // position indexes busTimes directly, which works because the adapter wraps this
                // same list. The name is upper-cased once, so the dialog text and the stored
                // filter share one form.
                final String busName = busTimes.get(position).getName().toUpperCase();
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.filter) + " " + busName + "?");
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        // Removes every row of this route, not just the pressed one, comparing
                        // names without regard to case. The iterator's own remove() is used,
                        // because removing from the list during a for-each loop would throw
                        // ConcurrentModificationException.
                        final ListIterator<BusTime> li = busTimes.listIterator();
                        while (li.hasNext()) {
                            final BusTime busTime = li.next();
                            if (busName.equalsIgnoreCase(busTime.getName())) {
                                li.remove();
                            }
                        }

                        // The filter goes into the in-memory ScreenInformation, the same object
                        // that later responses pass to DataHelper.filterBusTimes.
                        screenInformation.getFilters().add(busName);

                        // Update the database!
                        updateFilterTask = new UpdateFilterTask(getActivity().getContentResolver());
                        // The database write runs on a background thread, and the adapter refresh
                        // below does not wait for it to finish.
                        updateFilterTask.execute(screenInformation);

                        ((BusTimeAdapter) list.getAdapter()).notifyDataSetChanged();
                    }
                });
                builder.show();
                return true;
            }
        });

        // When the adapter has no items, the ListView hides itself and shows emptyLayout instead.
        // showNetworkStatus(), refreshBusTimes() and the listeners rewrite that layout's texts.
        list.setEmptyView(emptyLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBusTimes();
            }
        });
        return v;
    }

    /**
     * On any connectivity change, the empty view is redrawn. When connected and isAdded() holds, the
     * times are also requested again.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            showNetworkStatus(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver and the 30-second timer are started here and stopped in onPause() below, so both
        // live only between these two calls.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        refreshBusTimes();
        // Requires the host activity to be MainActivity. Because themeMode is read on every
        // resume, a day/night change is picked up the next time the fragment comes to the front.
        themeMode = ((MainActivity) getActivity()).getTimeOfDay();
        applyThemeColors();
        // A new Timer is made on every resume and cancelled in onPause(), so only one runs at a
        // time as long as the two calls stay paired.
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onPause() from
        // failing in that case.
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (final Exception e) {
            Timber.d(e.toString());
        }

        super.onPause();
        try {
            // cancel() stops further runs, and purge() drops the cancelled task from the queue.
            // The catch also covers refreshTimer still being null.
            refreshTimer.cancel();
            refreshTimer.purge();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        //Cancel any loading requests for this screen
        LiveBusTimeDataCache.getInstance(getActivity()).cancelAll(StopRtiFragment.this);
        super.onDestroyView();
    }

    /**
     * The empty view text and icon are set either way. refreshIfConnected only decides whether a
     * connected state also triggers a new request.
     */
    private void showNetworkStatus(final boolean refreshIfConnected) {
        // The receiver can fire after the fragment has left its activity. With no activity there
        // is no ConnectivityManager or theme to use, so nothing changes.
        if (getActivity() == null) {
            return;
        }

        final ConnectivityManager connectMgr =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            TransitionManager.beginDelayedTransition(emptyLayout);
            emptyMessage.setVisibility(View.VISIBLE);
            ivErrorImage.setVisibility(View.VISIBLE);
            // Puts back the 300 px minimum height that refreshBusTimes() drops to 0 for its
            // compact fetching state.
            emptyLayout.setMinimumHeight(300);
            emptyMessage.setText(R.string.msg_no_buses);
            emptyHeader.setText(R.string.msg_no_buses_header);
            final TypedValue typedValue = new TypedValue();
            // The icon is looked up through a theme attribute, so the drawable follows the active
            // theme.
            getActivity().getTheme().resolveAttribute(R.attr.mdbNoBusesIcon, typedValue, true);
            ivErrorImage.setImageResource(typedValue.resourceId);
            if (refreshIfConnected) {
                // If there's a connection, retry the request
                if (isAdded()) {
                    refreshBusTimes();
                }
            }
        } else {
            TransitionManager.beginDelayedTransition(emptyLayout);
            emptyMessage.setVisibility(View.VISIBLE);
            ivErrorImage.setVisibility(View.VISIBLE);
            emptyLayout.setMinimumHeight(300);
            emptyHeader.setText(R.string.no_network_message_header);
            emptyMessage.setText(R.string.no_network_message);
            final TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.mdbConnectionErrorIcon, typedValue, true);
            ivErrorImage.setImageResource(typedValue.resourceId);
        }
    }

    private void startRefreshTimer() {
        final Runnable doRefresh = new Runnable() {
            @Override
            public void run() {
                refreshBusTimes();
            }
        };

        refreshTimer = new Timer();
        final TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                // A Timer runs its tasks on a background thread, so the refresh is posted to the
                // UI thread, because refreshBusTimes() changes views.
                getActivity().runOnUiThread(doRefresh);
            }
        };

        // The first run comes 30 s after resume and then every 30 s after that. onResume() has
        // already refreshed once, so there is no run at time zero.
        refreshTimer.scheduleAtFixedRate(refreshTask, 30000, 30000);
    }

    @OnClick(R.id.llEmpty)
    protected void emptyMessageClicked() {
        refreshBusTimes();
    }

    private void applyThemeColors() {
        switch (themeMode) {
            case 0: // day
                heading.setTextColor(dayFontColor);
                emptyHeader.setTextColor(dayFontColor);
                emptyMessage.setTextColor(dayFontColor);
                break;
            case 2: // night
                heading.setTextColor(nightFontColor);
                emptyHeader.setTextColor(dayFontColor);
                emptyMessage.setTextColor(dayFontColor);
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized because swipe, tap, receiver and timer all call it. The request is tagged with
     * this fragment so onDestroyView() can cancel it. The empty view then shows a compact "fetching" state
     * until a listener answers.
     */
    private synchronized void refreshBusTimes() {

        // Each call builds new listeners and tags the request with this fragment, the same tag
        // onDestroyView() cancels with.
        LiveBusTimeDataCache.getInstance(getActivity())
                .requestRealTimeData(screenInformation.getStopId(),
                        createRealTimeListener(),
                        createErrorListener(),
                        StopRtiFragment.this);

        swipeRefreshLayout.setRefreshing(true);
        refreshing = true;
        TransitionManager.beginDelayedTransition(emptyLayout);
        // The minimum height drops to 0 and the message and icon are hidden, so the empty view
        // shrinks to the fetching header while it waits.
        emptyLayout.setMinimumHeight(0);
        emptyMessage.setVisibility(View.GONE);
        ivErrorImage.setVisibility(View.GONE);
        emptyHeader.setText(R.string.fetch_rti);
    }

    private LiveBusTimeDataCache.RealTimeDataListener createRealTimeListener() {

        return new LiveBusTimeDataCache.RealTimeDataListener() {
            @Override
            public void onRealTimeData(final RealTimeBusResponse realTimeBusResponse,
                                       boolean fromCache) {

                //If we're attached and the view is created, stop the refresh indicator
                if (isAdded() && swipeRefreshLayout != null && !fromCache) {
                    // A cached answer leaves the spinner running, so the indicator stays until a
                    // non-cached answer or an error arrives.
                    refreshing = false;
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Only an error code equal to "0" takes the results branch. Any other code shows
                // the no-buses empty view and empties the current rows.
                if (realTimeBusResponse.getErrorcode().equals("0")) {
                    final List<RealTimeBusResult> realTimeBusResults =
                            realTimeBusResponse.getResults();

                    // busTimes is replaced by a new list built from the results, the screen's
                    // settings and the stop loaded in onCreate, which may be null.
                    busTimes = DataHelper.filterBusTimes(realTimeBusResults, screenInformation, stop);
                    //Show up to 6 when not in landscape
                    final boolean isPortrait =
                            isAdded() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                    // Trims from the end of the list. For example, 9 results in portrait keep
                    // indexes 0 to 5 and drop 3. When the fragment is detached, isPortrait is
                    // false and nothing is trimmed.
                    while (isPortrait && busTimes.size() > 6) {
                        busTimes.remove(busTimes.size() - 1);
                    }
                    //@todo Deal with scaling in portrait and landscape
                    if (isAdded()) {
                        // A new adapter over busTimes is set on every successful response. This
                        // keeps list.getAdapter() and busTimes on the same list, which the
                        // long-press handler depends on.
                        list.setAdapter(new BusTimeAdapter(getActivity(), busTimes));
                    }
                } else {
                    TransitionManager.beginDelayedTransition(emptyLayout);
                    emptyMessage.setVisibility(View.VISIBLE);
                    ivErrorImage.setVisibility(View.VISIBLE);
                    emptyLayout.setMinimumHeight(300);
                    emptyMessage.setText(R.string.msg_no_buses);
                    emptyHeader.setText(R.string.msg_no_buses_header);
                    //@todo set error icon
                    final BusTimeAdapter adapter = ((BusTimeAdapter) list.getAdapter());
                    if (adapter != null && adapter.getCount() > 0) {
                        // clear() empties the adapter's backing list, which is busTimes itself, so
                        // the ListView switches to emptyLayout.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    public Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, this listener leaves the empty view texts alone, so
                // they keep the fetching header that refreshBusTimes() set.
                if (isAdded() && swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshing = false;
                }
                // Same clearing as the non-zero error code path: the rows go away and the empty
                // view shows.
                final BusTimeAdapter adapter = ((BusTimeAdapter) list.getAdapter());
                if (adapter != null && adapter.getCount() > 0) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private class BusTimeAdapter extends ArrayAdapter<BusTime> {

        /**
         * Row text sizes in sp, largest first. A row's sort order serves as its index into this
         * array, from 0 to 3.
         */
        private final int[] textSizes = new int[]{60, 50, 40, 30};
        /**
         * Both flags are worked out once per adapter, and a new adapter is made for every
         * successful response.
         */
        private final boolean isWideScreen =
                getResources().getConfiguration().screenWidthDp >= 500;
        private final boolean isLandscape =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        BusTimeAdapter(final Context context, final List<BusTime> busTimes) {
            super(context, R.layout.template_bus_row, busTimes);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            // Drop-down rows are drawn exactly like normal rows.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            //Todo - this algorithm is grim

            final BusTime busTime = getItem(position);
            BusTime previousBusTime = null;
            if (position > 0) {
                previousBusTime = getItem(position - 1);
            }

            View v = convertView;
            BusRowHolder viewHolder;

            if (v == null) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                v = inflater.inflate(R.layout.template_bus_row, parent, false);
                viewHolder = new BusRowHolder();
                ButterKnife.bind(viewHolder, v);
                // The holder is kept as a tag, so a recycled row can skip inflating and binding.
                v.setTag(R.id.tag_bus_holder, viewHolder);
            } else {
                viewHolder = (BusRowHolder) v.getTag(R.id.tag_bus_holder);
                // A previous "Due" row may have hidden busMins, so it is made visible again before
                // the row is reused.
                viewHolder.busMins.setVisibility(View.VISIBLE);
            }

            viewHolder.busName.setText(busTime.getName());
            viewHolder.busDueTime.setText(busTime.getDueTime());

            try {
                // The plural label comes from the numeric due time, for example "1" picks the
                // singular form and "5" the plural. A value that is not a number leaves the label
                // unchanged.
                final String minutesLabel = getResources().getQuantityString(R.plurals.bus_due_time_unit, Integer.parseInt(busTime.getDueTime()));
                viewHolder.busMins.setText(minutesLabel);
            } catch (final NumberFormatException ignored) {
                // Due time is not a number, e.g. "Due"
            }

            //Todo this might look better done from the ScreenInfo object?
            if (isWideScreen) {
                viewHolder.busDestination.setText(busTime.getDestination());
            } else {
                viewHolder.busDestination.setText(null);
            }

            // In portrait, each row's size index comes from the previous item's stored sort order:
            // the first row gets 0, and each later row steps one size smaller when its due time
            // differs. For example, due times 2, 2, 5, 9, 12 give indexes 0, 0, 1, 2, 3, that is
            // sizes 60, 60, 50, 40, 30. The result depends on the order in which rows are drawn.
            if (!isLandscape) {
                if (previousBusTime != null) {
                    final int sizeIndex = computeSizeIndex(position,
                            viewHolder.busDueTime.getText().toString(), previousBusTime.getDueTime(),
                            previousBusTime.getSortOrder());
                    busTime.setSortOrder(sizeIndex);
                } else {
                    busTime.setSortOrder(0);
                }

                final int size = textSizes[busTime.getSortOrder()];
                viewHolder.busName.setTextSize(size);
                // Destination text is 60% of the main size, truncated: 60 gives 36, 50 gives 30,
                // 40 gives 24 and 30 gives 18. The minutes label is half the main size, 30 down to
                // 15.
                int subTextSize = (int) (size * 0.6f);
                if (subTextSize < 14) subTextSize = Math.min(size, 20);
                viewHolder.busDestination.setTextSize(subTextSize);
                viewHolder.busDueTime.setTextSize(textSizes[busTime.getSortOrder()]);
                viewHolder.busMins.setTextSize(textSizes[busTime.getSortOrder()] / 2);
            }

            // A "Due" time hides the minutes label and shows the localised due string. This
            // happens after the size index was worked out from the raw text.
            if (busTime.getDueTime().equals("Due")) {

                viewHolder.busMins.setVisibility(View.GONE);
                viewHolder.busDueTime.setText(getString(R.string.due));
            }
            // Each row applies the same colour choice as applyThemeColors(), so recycled rows pick
            // up the current themeMode.
            switch (themeMode) {
                case 0: // day
                    viewHolder.busName.setTextColor(dayFontColor);
                    viewHolder.busDueTime.setTextColor(dayFontColor);
                    viewHolder.busMins.setTextColor(dayFontColor);
                    viewHolder.busDestination.setTextColor(dayFontColor);
                    break;

                case 2: // night
                    viewHolder.busName.setTextColor(nightFontColor);
                    viewHolder.busDueTime.setTextColor(nightFontColor);
                    viewHolder.busMins.setTextColor(nightFontColor);
                    viewHolder.busDestination.setTextColor(nightFontColor);
                    break;
                default:
                    break;
            }
            return v;
        }

        private int computeSizeIndex(int position, final String dueTime, final String previousDueTime,
                                     final int defaultIndex) {
            int thisIndex = defaultIndex;
            if (position > 0) {
                // Both due times are compared after stripping "mins", so "5mins" and "5" count as
                // equal. Any difference moves one step down the textSizes scale.
                if (!dueTime.replace("mins", "").equals(previousDueTime.replace("mins", ""))) {
                    //Make text smaller
                    if (thisIndex < textSizes.length - 1) {
                        thisIndex = defaultIndex + 1;
                    } else {
                        thisIndex = textSizes.length - 1;
                    }
                }
            } else {
                thisIndex = 0;
            }
            return thisIndex;
        }
    }

    /**
     * Holds the views of one row. The ButterKnife binding fills these fields, and getView() stores
     * the holder on the row as a tag.
     */
    static class BusRowHolder {
        @BindView(R.id.busName)
        TextView busName;

        @BindView(R.id.busDestination)
        TextView busDestination;

        @BindView(R.id.mins)
        TextView busMins;

        @BindView(R.id.busDueTime)
        TextView busDueTime;
    }
}
