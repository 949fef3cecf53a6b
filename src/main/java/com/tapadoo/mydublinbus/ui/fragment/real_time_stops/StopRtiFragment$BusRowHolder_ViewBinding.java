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

    target.busName = Utils.a(source, R.id.busName, "field 'busName'", TextView.class);
    target.busDestination = Utils.a(source, R.id.busDestination, "field 'busDestination'", TextView.class);
    target.busMins = Utils.a(source, R.id.mins, "field 'busMins'", TextView.class);
    target.busDueTime = Utils.a(source, R.id.busDueTime, "field 'busDueTime'", TextView.class);
  }
}
