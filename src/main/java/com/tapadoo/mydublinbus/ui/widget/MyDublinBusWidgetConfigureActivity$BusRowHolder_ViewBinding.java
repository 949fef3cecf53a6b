/*
 * Binds a configure-list row to its BusRowHolder. The constructor finds the refreshTime view in
 * the row and stores it in tvRefreshTime, failing if the view is missing or not a TextView. unbind
 * clears the field and the target, and a second call throws IllegalStateException.
 */
package com.tapadoo.mydublinbus.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class MyDublinBusWidgetConfigureActivity$BusRowHolder_ViewBinding implements Unbinder {
  private MyDublinBusWidgetConfigureActivity.BusRowHolder target;

  public MyDublinBusWidgetConfigureActivity$BusRowHolder_ViewBinding(MyDublinBusWidgetConfigureActivity.BusRowHolder target,
      View source) {
    this.target = target;

    target.tvRefreshTime = Utils.findRequiredViewAsType(source, R.id.refreshTime, "field 'tvRefreshTime'", TextView.class);
  }

  @Override
  public void unbind() {
    MyDublinBusWidgetConfigureActivity.BusRowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRefreshTime = null;
  }
}
