/*
 * Connects the activity's view fields to views found by id under a given root view, and
 * disconnects them again. The constructor assigns each field and fails if a required view is
 * absent. unbind sets the fields back to null and works only once.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class FindStopActivity_ViewBinding implements Unbinder {
  private FindStopActivity target;

  public FindStopActivity_ViewBinding(FindStopActivity target, View source) {
    this.target = target;

    target.etInput = Utils.findRequiredViewAsType(source, R.id.etInput, "field 'etInput'", EditText.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.llStopsandRoutes = Utils.findRequiredViewAsType(source, R.id.llStopsAndRoutes, "field 'llStopsandRoutes'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    FindStopActivity target = this.target;
    // The target is cleared just after this check, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInput = null;
    target.emptyView = null;
    target.progressBar = null;
    target.emptyText = null;
    target.llStopsandRoutes = null;
  }
}
