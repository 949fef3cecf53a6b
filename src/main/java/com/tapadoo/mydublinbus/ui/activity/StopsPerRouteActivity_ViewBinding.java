/*
 * Wires the activity's two view fields to the views under a given root. The constructor looks up
 * the list and the empty view by id and fails if either is missing. unbind clears both fields once
 * and throws on a second call.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class StopsPerRouteActivity_ViewBinding implements Unbinder {
  private StopsPerRouteActivity target;

  public StopsPerRouteActivity_ViewBinding(StopsPerRouteActivity target, View source) {
    this.target = target;

    target.elvStops = Utils.findRequiredViewAsType(source, R.id.elvStops, "field 'elvStops'", ExpandableListView.class);
    target.empty = Utils.findRequiredView(source, android.R.id.empty, "field 'empty'");
  }

  @Override
  public void unbind() {
    StopsPerRouteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.elvStops = null;
    target.empty = null;
  }
}
