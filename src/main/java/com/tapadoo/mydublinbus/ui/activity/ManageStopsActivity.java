/*
 * Lists the user's saved stop screens and lets them rename a screen, delete it, clear its filters
 * or open filter management for it. Two cursor loaders fill the screens and stops lists: id 0
 * loads screens ordered by screenOrder and id 1 loads stops. ScreenAdapter joins these two lists
 * row by row in getView. A long press opens a contextual action mode, and its
 * StopActionModeCallback starts background tasks that delete or update rows in the content
 * provider. The list listeners, the adapter and the action mode all share the selection fields
 * selectedView and selectedStopId. The sync menu item passes every screen to DataLayerHelper, and
 * a capability listener shows or hides that item's view.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.app.backup.BackupManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Wearable;
import com.tapadoo.mydublinbus.BusApplication;
import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.lib.api.DataLayerHelper;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.models.Stop;
import com.tapadoo.mydublinbus.ui.fragment.RenameScreenDialogFragment;
import com.tapadoo.mydublinbus.ui.views.DeletedHolder;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ManageStopsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, RenameScreenDialogFragment.RenameListener {

    /**
     * This is the adapter's backing list. It is replaced with a new list on each screens load
     * rather than changed in place.
     */
    private ArrayList<ScreenInformation> screens = new ArrayList<>();
    /**
     * Stops from loader 1, searched by findStopById to fill each row's details line.
     */
    private ArrayList<Stop> stops = new ArrayList<>();
    private ArrayList<ScreenInformation> pendingScreens = new ArrayList<>();
    private ScreenAdapter screenAdapter;

    private ActionMode actionMode;
    private StopActionModeCallback stopActionModeCallback;

    @BindView(android.R.id.empty)
    View empty;
    @BindView(R.id.lvMyStops)
    ListView lvMyStops;

    @BindView(R.id.rootView)
    RelativeLayout rootView;
    /**
     * A new executor is created in each onResume because onStop shuts the previous one down, and a
     * shut-down executor cannot be reused.
     */
    private ScheduledExecutorService scheduledExecutor;

    private View selectedView;
    /**
     * This is the stop id of the selected row, or -1 once an action mode that owned it is
     * destroyed. getView compares it against each screen so the selection survives row recycling.
     */
    private int selectedStopId;
    private ArrayList<DeletedHolder> deletedHolders = new ArrayList<>();

    private long timeoutMillis = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before setContentView inflates views.
        // Period 0 selects AppTheme and any other value selects AppTheme_Night.
        final int period = TimeOfDay.getInstance().getPeriod();

        if (period == 0) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Night);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_stops);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Binding must follow setContentView so the bound views exist; lvMyStops is used
        // immediately after this.
        ButterKnife.bind(this);

        screenAdapter = new ScreenAdapter();
        lvMyStops.setAdapter(screenAdapter);
        lvMyStops.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one action mode is kept open at a time. Finishing the old mode runs its
                // onDestroyActionMode, which clears the previous stop's selection before the new
                // one is set.
                if (actionMode != null) {
                    actionMode.finish();
                }

                // The position and screen captured here can go stale. onLoadFinished updates them
                // when the screens list reloads while this mode is open.
                stopActionModeCallback = new StopActionModeCallback(position, screens.get(position));
                actionMode = startSupportActionMode(stopActionModeCallback);

                selectView(view, screens.get(position));
                return true;
            }
        });

        BusApplication.fromApplication(getApplication()).startDataCheck();

        lvMyStops.setOnItemClickListener(this);
        // setEmptyView can show the empty view at once because the adapter is still empty before
        // the first load. It is hidden here, and onLoadFinished shows it when a load returns no
        // screens.
        lvMyStops.setEmptyView(empty);
        empty.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        // restartLoader, unlike initLoader, discards any previous results, so both queries run
        // again on every resume.
        getSupportLoaderManager().restartLoader(1, null, this);
        getSupportLoaderManager().restartLoader(0, null, this);

        // Attach the capability listener to the Wearable client.
        Wearable.getCapabilityClient(this).addListener(capabilityListener, new Uri.Builder().scheme("wear").build(), 0);
    }

    @Override
    protected void onStop() {
        if (actionMode != null) {
            actionMode.finish();
        }
        scheduledExecutor.shutdownNow();

        // Each holder's itemView is removed from rootView and failures are swallowed. The list is
        // then cleared so the next onStop does not try to remove the same views again.
        if (deletedHolders.size() > 0) {
            for (DeletedHolder deletedHolder : deletedHolders) {
                try {
                    rootView.removeView(deletedHolder.itemView);
                } catch (Exception e) {
                    // ignore
                }
            }
            deletedHolders.clear();
        }

        super.onStop();
    }

    @Override
    protected void onPause() {
        // The capability listener added in onResume is removed here, so it only receives changes
        // while the activity is resumed.
        super.onPause();
        // Remove the listener.
        Wearable.getCapabilityClient(this).removeListener(capabilityListener);
    }

    /**
     * Rows are recycled, so the previous selectedView may be a different row or the same view now
     * bound to another screen. Only a different view is deselected, so reselecting the same row
     * does not flicker.
     */
    private void selectView(View view, ScreenInformation stop) {
        if (selectedView != null && selectedView != view) {
            selectedView.setSelected(false);
        }

        view.setSelected(true);

        selectedView = view;
        this.selectedStopId = stop.getStopId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        if (id == R.id.miSync) {

            // Filters are joined with commas, and an empty string is used when there are none; for
            // example, two filters a and b become "a,b". Each stop is deleted from DataLayerHelper
            // before being put, so repeated syncs replace the entry rather than adding to it.
            for (ScreenInformation screen : screens) {
                String filtersJoined = "";

                if (screen.getFilters().size() > 0) {
                    filtersJoined = TextUtils.join(",", screen.getFilters());
                }

                MyStop myStop = new MyStop(String.valueOf(screen.getStopId()), screen.getScreenName(), filtersJoined, screen.getOrder());
                // Clear Before add
                DataLayerHelper.deleteMyStop(getApplicationContext(), myStop.getStopId());
                DataLayerHelper.putMyBusStop(getApplicationContext(), myStop);
            }

        } else if (id == R.id.miAddStop) {
            startActivity(new Intent(this, FindStopActivity.class));
        }

        // This is reached even after miSync or miAddStop is handled, so super still sees those
        // items.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btnAddFirstStop)
    public void onAddStopClicked(Button button) {
        startActivity(new Intent(this, FindStopActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_stops, menu);
        return true;
    }

    /**
     * This is a linear scan of the loaded stops. It returns null when no stop matches, for example
     * before loader 1 has delivered, and getView then clears the details text.
     */
    private Stop findStopById(int stopId) {
        for (Stop stop : stops) {
            if (stop.getStopid() == stopId) {
                return stop;
            }
        }
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 0 is the screens query sorted ascending by screenOrder, and loader 1 is the
        // unsorted stops query. Any other id returns null.
        if (id == 0) {
            return new CursorLoader(this, MyDublinBusContract.Screens.contentUri, MyDublinBusContract.Screens.columns, null, null, "screenOrder ASC");
        } else if (id == 1) {
            return new CursorLoader(this, MyDublinBusContract.Stops.contentUri, MyDublinBusContract.Stops.columns, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A cursor delivered again when the activity restarts has been read already.
        cursor.moveToPosition(-1);
        if (loader.getId() == 0) {
            ArrayList<ScreenInformation> screens = new ArrayList<>();
            while (cursor.moveToNext()) {
                screens.add(ScreenInformation.fromCursor(cursor));
            }

            this.screens = screens;

            // The empty view is only made visible here. Hiding it again once screens exist is left
            // to ListView's own empty-view handling.
            if (screens.size() < 1) {
                empty.setVisibility(View.VISIBLE);
            }
            screenAdapter.notifyDataSetChanged();

            // Ensure we have the correct position
            if (stopActionModeCallback != null && actionMode != null) {
                // The match is on screen id, not position, because a delete or reorder shifts
                // rows. The fresh screen instance replaces the stale one, so later menu actions
                // use current data.
                for (int i = 0; i < screens.size(); i++) {
                    ScreenInformation screen = screens.get(i);
                    if (screen.getScreenId() == stopActionModeCallback.screen.getScreenId()) {
                        stopActionModeCallback.setPosition(i);

                        // Ensure we have updated model data
                        stopActionModeCallback.screen = screen;
                    }
                }
            }

        } else if (loader.getId() == 1) {
            ArrayList<Stop> stops = new ArrayList<>();
            while (cursor.moveToNext()) {
                stops.add(Stop.fromCursor(cursor));
            }

            this.stops = stops;
            screenAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Both lists are cleared in place, so the adapter, which reads them directly, sees zero
        // rows.
        screens.clear();
        stops.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScreenInformation stop = screens.get(position);
        // While an action mode is open, tapping another stop's row goes to actionMode.finish(). Tapping
        // the selected stop, or any row with no mode open, opens the rename dialog.
        if (actionMode != null && stop.getStopId() != selectedStopId) {
            actionMode.finish();
        } else {
            RenameScreenDialogFragment.newInstance(stop).show(getSupportFragmentManager(), "RENAMEFRAG");
        }
    }

    @Override
    public void onRenamed(ScreenInformation screen) {
        // The action-mode title changes only when the renamed screen, matched by screen id, is the
        // one the open mode is acting on.
        if (actionMode != null && stopActionModeCallback != null && stopActionModeCallback.screen.getScreenId() == screen.getScreenId()) {
            stopActionModeCallback.screen = screen;
            actionMode.setTitle(screen.getScreenName());
        }
    }

    /**
     * Opens ManageFiltersActivity for one screen, passing it as the "screenInfo" parcelable extra.
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance.
     */
    class ResetFilterScreenListener implements View.OnClickListener {
        ScreenInformation screen;

        public ResetFilterScreenListener(ScreenInformation screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ManageStopsActivity.this, ManageFiltersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("screenInfo", (Parcelable) screen);
            startActivity(intent);
        }
    }

    /**
     * The adapter reads the activity's screens and stops fields directly. Those fields must be
     * replaced before notifyDataSetChanged for rows to reflect new data.
     */
    class ScreenAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getScreen(position);
        }

        @Override
        public int getCount() {
            return screens.size();
        }

        public ScreenInformation getScreen(int position) {
            return screens.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The screen id is the row id. hasStableIds returning true relies on each screen
            // keeping its id across reloads.
            return getScreen(position).getScreenId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created and bound only when a row is first inflated. It is stored under
            // TAG_STOPHOLDER and fetched again for every recycled row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_my_stop, parent, false);
                RowHolder holder = new RowHolder();
                ButterKnife.bind(holder, convertView);
                convertView.setTag(R.id.TAG_STOPHOLDER, holder);
            }

            RowHolder holder = (RowHolder) convertView.getTag(R.id.TAG_STOPHOLDER);
            final ScreenInformation screen = getScreen(position);
            final Stop stop = findStopById(screen.getStopId());

            // The check is a plain suffix test on the name's text. For example, stop id 34 matches
            // both "Stop 34" and "Stop 1234", and a matching name is wrapped in
            // fmt_default_stop_name.
            if (screen.getScreenName().endsWith(String.valueOf(screen.getStopId()))) {
                holder.header.setText(getString(R.string.fmt_default_stop_name, screen.getScreenName()));
            } else {
                holder.header.setText(screen.getScreenName());
            }

            if (stop != null) {
                holder.details.setText(stop.toString());
            } else {
                holder.details.setText(null);
            }

            // The listener is set on every bind, so a recycled row's button always opens filters
            // for the screen it currently shows.
            if (screen.getFilters().size() < 1) {
                holder.filterButton.setVisibility(View.GONE);
            } else {
                holder.filterButton.setVisibility(View.VISIBLE);
                holder.filterButton.setOnClickListener(new ResetFilterScreenListener(screen));
            }

            // The selected row is re-selected 200 ms after binding by calling selectView on the
            // recycled view, so the highlight follows the stop rather than the view object.
            boolean isSelected = screen.getStopId() == selectedStopId;

            if (isSelected) {
                final View row = convertView;
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectView(row, screen);
                    }
                }, 200);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        class RowHolder {
            @BindView(R.id.tvHeader)
            public TextView header;
            @BindView(R.id.tvDetails)
            public TextView details;
            @BindView(R.id.ibFilter)
            public View filterButton;
        }
    }

    /**
     * Holds the screen and list position a long press acted on. onLoadFinished and onRenamed
     * replace screen, so menu actions always use the latest loaded copy.
     */
    private class StopActionModeCallback implements ActionMode.Callback {

        private int position;
        ScreenInformation screen;
        private DeleteScreenTask task;
        private ResetFilterTask resetTask;

        public StopActionModeCallback(int position, ScreenInformation screen) {
            this.screen = screen;
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle(screen.getScreenName());
            actionMode.setSubtitle("Stop " + screen.getStopId());
            actionMode.getMenuInflater().inflate(R.menu.cab_my_stop, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the action mode the menu was not changed after
            // onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
            switch (item.getItemId()) {
            // The delete task runs on a background thread while DataLayerHelper removes the stop
            // by stop id. The mode is then finished at once, without waiting for the delete to
            // complete.
            case R.id.miDelete:
                task = new DeleteScreenTask();
                task.execute(screen.getScreenId());
                DataLayerHelper.deleteMyStop(getApplicationContext(), String.valueOf(screen.getStopId()));
                actionMode.finish();
                return true;

            case R.id.miClearFilters:
                // The mode is finished only in onPostExecute, which runs on the main thread after
                // the filter reset has been written.
                resetTask = new ResetFilterTask() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        actionMode.finish();
                    }
                };
                resetTask.execute(screen.getScreenId());
                return true;

            case R.id.miRename:
                // The mode stays open while renaming; onRenamed later updates its title if the
                // same screen was renamed.
                RenameScreenDialogFragment.newInstance(screen).show(getSupportFragmentManager(), "RENAMEFRAG");

                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The activity fields are cleared only if this mode is still the current one, so
            // destroying a replaced mode cannot null out a newer mode.
            if (actionMode == mode) {
                actionMode = null;
                stopActionModeCallback = null;
            }

            // The selection is cleared only if it still belongs to this screen's stop. A newer
            // selection made by another long press is left alone.
            if (screen.getStopId() == selectedStopId) {
                selectedStopId = -1;

                if (selectedView != null) {
                    selectedView.setSelected(false);
                    selectedView = null;
                }
            }
        }
    }

    /**
     * Deletes one screen row, built by appending params[0] to the screens URI, off the main
     * thread. It then tells BackupManager the app's data changed, so execute must be given exactly
     * one screen id.
     */
    class DeleteScreenTask extends AsyncTask<Long, Object, Void> {

        @Override
        protected Void doInBackground(Long... params) {

            Uri uri = ContentUris.withAppendedId(MyDublinBusContract.Screens.contentUri, params[0]);
            ManageStopsActivity.this.getContentResolver().delete(uri, null, null);
            BackupManager.dataChanged("com.tapadoo.mydublinbus");
            return null;
        }
    }

    /**
     * Sets the filters column of one screen row, identified by params[0], to an empty string.
     */
    class ResetFilterTask extends AsyncTask<Long, Object, Void> {

        @Override
        protected Void doInBackground(Long... params) {

            Uri uri = ContentUris.withAppendedId(MyDublinBusContract.Screens.contentUri, params[0]);
            ContentValues values = new ContentValues();
            values.put("filters", "");
            ManageStopsActivity.this.getContentResolver().update(uri, values, null, null);
            return null;
        }
    }

    // WEAR

    /**
     * Listens for capability changes.
     */
    private CapabilityClient.OnCapabilityChangedListener capabilityListener = new CapabilityClient.OnCapabilityChangedListener() {

        @Override
        public void onCapabilityChanged(CapabilityInfo info) {
            // The sync item's view is null when it is not in the layout, and then nothing changes.
            // The item is hidden when info.getNodes() is empty and shown otherwise.
            View view = findViewById(R.id.miSync);

            if (view != null) {
                if (info.getNodes().isEmpty()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
