/*
 * Assigns MainActivity's annotated fields from a source view and connects the two floating stop
 * buttons to addStopClicked and editStopsClicked. unbind reverses this: it nulls the fields and
 * detaches the click listeners, and it may run only once.
 */
package com.tapadoo.mydublinbus.ui.activity.main;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.tapadoo.mydublinbus.R;
import com.viewpagerindicator.LinePageIndicator;

/**
 * Holds the activity only until unbind, which uses the null target to detect a second call.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The clicked views are kept only so unbind can remove their listeners.
   */
  private View addStopView;

  private View editStopsView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing or has the wrong type, and the message names
    // the field it was for.
    target.particleContainer = Utils.findRequiredViewAsType(source, R.id.particleViewContainer, "field 'particleContainer'", LinearLayout.class);
    target.cloudContainer = Utils.findRequiredViewAsType(source, R.id.cloudViewContainer, "field 'cloudContainer'", LinearLayout.class);
    target.starContainer = Utils.findRequiredViewAsType(source, R.id.starViewContainer, "field 'starContainer'", LinearLayout.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.editButton, "field 'editButton'", FloatingActionsMenu.class);
    view = Utils.findRequiredView(source, R.id.action_addStop, "field 'btnAddStop' and method 'addStopClicked'");
    target.btnAddStop = Utils.castView(view, R.id.action_addStop, "field 'btnAddStop'", FloatingActionButton.class);
    addStopView = view;
    // The debouncing listener ignores clicks that arrive before the previous one has been handled,
    // so a fast double tap does not start the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addStopClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_editStops, "field 'btnEditStops' and method 'editStopsClicked'");
    target.btnEditStops = Utils.castView(view, R.id.action_editStops, "field 'btnEditStops'", FloatingActionButton.class);
    editStopsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.editStopsClicked(clicked);
      }
    });
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", LinePageIndicator.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.particleContainer = null;
    target.cloudContainer = null;
    target.starContainer = null;
    target.editButton = null;
    target.btnAddStop = null;
    target.btnEditStops = null;
    target.indicator = null;

    // Listeners are detached so the views no longer reference the activity through the click
    // callbacks.
    addStopView.setOnClickListener(null);
    addStopView = null;
    editStopsView.setOnClickListener(null);
    editStopsView = null;
  }
}
