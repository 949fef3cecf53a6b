/*
 * Wires a BusRowHolder's four TextView fields to the views inside one inflated bus row, and clears
 * them again on unbind. The constructor looks up each required view by id and type, so binding
 * fails at once if the row layout lacks any of these ids.
 */
package com.tapadoo.mydublinbus.ui.fragment.real_time_stops;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class StopRtiFragment$BusRowHolder_ViewBinding implements Unbinder {
  private StopRtiFragment.BusRowHolder target;

  public StopRtiFragment$BusRowHolder_ViewBinding(StopRtiFragment.BusRowHolder target,
      View source) {
    this.target = target;

    target.busName = Utils.findRequiredViewAsType(source, R.id.busName, "field 'busName'", TextView.class);
    target.busDestination = Utils.findRequiredViewAsType(source, R.id.busDestination, "field 'busDestination'", TextView.class);
    target.busMins = Utils.findRequiredViewAsType(source, R.id.mins, "field 'busMins'", TextView.class);
    target.busDueTime = Utils.findRequiredViewAsType(source, R.id.busDueTime, "field 'busDueTime'", TextView.class);
  }

  @Override
  public void unbind() {
    StopRtiFragment.BusRowHolder target = this.target;
    // unbind() works only once, because the first call nulls target and a second call finds it
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.busName = null;
    target.busDestination = null;
    target.busMins = null;
    target.busDueTime = null;
  }
}
