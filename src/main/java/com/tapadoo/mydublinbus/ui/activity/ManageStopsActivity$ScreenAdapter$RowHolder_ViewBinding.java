/*
 * Finds the header, details and filter views in one inflated row of the stops list and assigns
 * them to that row's holder fields. unbind later sets those fields back to null.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class ManageStopsActivity$ScreenAdapter$RowHolder_ViewBinding implements Unbinder {
    private ManageStopsActivity.ScreenAdapter.RowHolder target;

    public ManageStopsActivity$ScreenAdapter$RowHolder_ViewBinding(ManageStopsActivity.ScreenAdapter.RowHolder target, View source) {
        this.target = target;

        // The required lookups throw if an id is missing from the row layout. A layout without
        // ibFilter, tvHeader or tvDetails therefore fails when the row is bound, not later in
        // getView.
        target.filterButton = Utils.findRequiredView(source, R.id.ibFilter, "field 'filterButton'");
        target.header = Utils.findRequiredViewAsType(source, R.id.tvHeader, "field 'header'", TextView.class);
        target.details = Utils.findRequiredViewAsType(source, R.id.tvDetails, "field 'details'", TextView.class);
    }

    @Override
    public void unbind() {
        ManageStopsActivity.ScreenAdapter.RowHolder target = this.target;
        // The first unbind nulls target, so a second call throws here instead of clearing fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filterButton = null;
        target.header = null;
        target.details = null;
    }
}
