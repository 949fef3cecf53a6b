/*
 * Shows a screen's route filters in a list where swiping a row removes it, offers an undo through
 * a Snackbar, and writes the filter list back with UpdateFilterTask when the Snackbar closes.
 * Setup is split over the lifecycle: onCreateView binds the list and its empty view, and
 * onActivityCreated reads the ScreenInformation argument and attaches the adapter and the swipe
 * listener. The adapter is built on the list getFilters() returns at setup, and the swipe and undo
 * handlers edit the list getFilters() returns and then call notifyDataSetChanged.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.helper.SwipeDismissListViewTouchListener;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.fragment.real_time_stops.UpdateFilterTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ManageFiltersFragment extends Fragment{

    @BindView(android.R.id.list) ListView list;
    @BindView(android.R.id.empty) View empty;

    /**
     * Puts the screen into the arguments Bundle under the key onActivityCreated reads, so the
     * system can recreate the fragment with the same data.
     */
    public static ManageFiltersFragment newInstance(ScreenInformation screenInformation){
        Bundle bundle = new Bundle();
        bundle.putParcelable("screenInformation", screenInformation);
        ManageFiltersFragment fragment = new ManageFiltersFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private ArrayAdapter<String> adapter;
    private ScreenInformation screenInformation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_manage_filters, container, false);

        ButterKnife.bind(this, view);

        // With an empty view set, the ListView hides itself and shows empty whenever the adapter
        // has no rows, for example after the last filter is swiped away.
        list.setEmptyView(empty);

        // Swallows clicks so they do not reach the views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The swipe hint is shown every time the fragment attaches.
        Toast.makeText(getActivity(), R.string.hint_swipe_to_remove_filter, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The key must match the one in newInstance, because a fragment without this argument gets
        // null here and fails on getFilters below.
        screenInformation = getArguments().getParcelable("screenInformation");

        adapter = new ArrayAdapter<>(getActivity(), R.layout.row_filter, screenInformation.getFilters());
        list.setAdapter(adapter);
        // canDismiss always returns true, so every row can be swiped away, and canMove always
        // returns false, so rows cannot be reordered.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(list, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {

                // The resolver is taken here, while the activity is at hand, because the write
                // happens later in the Snackbar callback.
                final ContentResolver contentResolver = getActivity().getContentResolver();

                final List<String> deletedFilters = new ArrayList<>();

                // Positions arrive sorted highest first, so a removal does not shift the ones
                // still to come: for rows 1 and 3, index 3 goes first and index 1 still points at
                // the same filter. deletedFilters ends up in that descending order.
                for(int position : reverseSortedPositions){
                    // In case of any index issue
                    try {

                        deletedFilters.add(screenInformation.getFilters().get(position));
                        screenInformation.getFilters().remove(position);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e){
                        Timber.d(Log.getStackTraceString(e));
                    }
                }

                Snackbar.make(getView(), getString(R.string.filter_route_restored), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.filter_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo appends the first entry of deletedFilters, the one from the highest
                        // swiped position, to the end of the filter list.
                        screenInformation.getFilters().add(deletedFilters.get(0));
                        adapter.notifyDataSetChanged();
                    }
                }).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // onDismissed fires however the Snackbar closes, so the write carries
                        // whatever list the screen holds at that moment. The thread pool executor
                        // lets it run alongside other AsyncTasks instead of waiting behind them on
                        // the default serial executor.
                        new UpdateFilterTask(contentResolver).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, screenInformation);
                    }
                }).show();
            }

            @Override
            public boolean canMove(int position) {
                return false;
            }

            @Override
            public void onMove(ListView listView, int originalIndex, int movedToIndex) {
            }
        });
        list.setOnTouchListener(touchListener);
        list.setOnScrollListener(touchListener.getScrollListener());
    }
}
