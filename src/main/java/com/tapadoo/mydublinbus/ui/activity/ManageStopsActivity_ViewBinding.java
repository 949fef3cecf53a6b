/*
 * Assigns ManageStopsActivity's rootView, lvMyStops and empty fields from the inflated layout and
 * routes clicks on btnAddFirstStop to onAddStopClicked. unbind nulls those fields and detaches the
 * click listener, and it throws if called a second time.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class ManageStopsActivity_ViewBinding implements Unbinder {
    private ManageStopsActivity target;

    private View addStopView;

    public ManageStopsActivity_ViewBinding(ManageStopsActivity target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        target.lvMyStops = Utils.findRequiredViewAsType(source, R.id.lvMyStops, "field 'lvMyStops'", ListView.class);
        target.empty = Utils.findRequiredView(source, android.R.id.empty, "field 'empty'");

        View view;
        view = Utils.findRequiredView(source, R.id.btnAddFirstStop, "method 'onAddStopClicked'");
        // The button is kept so unbind can remove its click listener; the listener holds the
        // activity through target.
        addStopView = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so a double tap starts FindStopActivity only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is cast to Button to match onAddStopClicked's parameter, and
                // the call throws if the view is some other type.
                target.onAddStopClicked(Utils.castParam(clickedView, "doClick", 0, "onAddStopClicked", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind() {
        ManageStopsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.lvMyStops = null;
        target.empty = null;

        addStopView.setOnClickListener(null);
        addStopView = null;
    }
}
