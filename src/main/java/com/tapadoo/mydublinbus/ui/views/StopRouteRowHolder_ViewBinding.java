/*
 * Looks up the three row views by id in a source view, assigns them to a StopRouteRowHolder, and
 * sets them to null on unbind.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class StopRouteRowHolder_ViewBinding implements Unbinder {
  private StopRouteRowHolder target;

  public StopRouteRowHolder_ViewBinding(StopRouteRowHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the error message
    // names the field.
    target.tick = Utils.findRequiredViewAsType(source, R.id.ivTick, "field 'tick'", ImageView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.tvHeader, "field 'header'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.tvDetails, "field 'details'", TextView.class);
  }

  @Override
  public void unbind() {
    StopRouteRowHolder target = this.target;
    // Unbind works only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tick = null;
    target.header = null;
    target.details = null;
  }
}
