/*
 * Binds the configure activity's heading and list views from its layout. The constructor looks up
 * widgetConfigHeader and android.R.id.list and assigns them, failing when either is missing or of
 * the wrong type. unbind drops both references and the target, and throws if it has already been
 * called.
 */
package com.tapadoo.mydublinbus.ui.widget;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class MyDublinBusWidgetConfigureActivity_ViewBinding implements Unbinder {
  private MyDublinBusWidgetConfigureActivity target;

  public MyDublinBusWidgetConfigureActivity_ViewBinding(MyDublinBusWidgetConfigureActivity target,
      View source) {
    this.target = target;

    target.heading = Utils.findRequiredViewAsType(source, R.id.widgetConfigHeader, "field 'heading'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    MyDublinBusWidgetConfigureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.heading = null;
    target.listView = null;
  }
}
