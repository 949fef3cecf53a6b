/*
 * Binds NoStopsFragment's four view fields and routes clicks on the empty view to
 * onAddStopClicked, and unbind clears the fields and removes that click listener. viewEmpty keeps
 * its own reference to the clicked view so that unbind can still detach the listener after
 * target's fields are nulled.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class NoStopsFragment_ViewBinding implements Unbinder {
  private NoStopsFragment target;

  private View viewEmpty;

  public NoStopsFragment_ViewBinding(final NoStopsFragment target, View source) {
    this.target = target;

    View view;
    // One view fills both the emptyView field and the click handler, so the error text for a
    // missing id names both.
    view = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView' and method 'onAddStopClicked'");
    target.emptyView = view;
    viewEmpty = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a
    // double tap does not launch FindStopActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddStopClicked(clicked);
      }
    });
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.tvEmptyMessage, "field 'emptyMessage'", TextView.class);
    target.emptyHeader = Utils.findRequiredViewAsType(source, R.id.tvEmptyHeader, "field 'emptyHeader'", TextView.class);
    target.ivErrorImage = Utils.findRequiredViewAsType(source, R.id.ivErrorImage, "field 'ivErrorImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    NoStopsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.emptyMessage = null;
    target.emptyHeader = null;
    target.ivErrorImage = null;

    // Removing the listener drops the anonymous class's reference to target, so the view no longer
    // keeps the fragment reachable.
    viewEmpty.setOnClickListener(null);
    viewEmpty = null;
  }
}
