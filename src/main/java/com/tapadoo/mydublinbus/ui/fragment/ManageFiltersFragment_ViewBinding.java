/*
 * Looks up ManageFiltersFragment's list and empty view by the platform ids android.R.id.list and
 * android.R.id.empty, and clears both fields on unbind.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ManageFiltersFragment_ViewBinding implements Unbinder {
  private ManageFiltersFragment target;

  public ManageFiltersFragment_ViewBinding(ManageFiltersFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", ListView.class);
    // empty is bound as a plain View, so a view of any type with that id is accepted.
    target.empty = Utils.findRequiredView(source, android.R.id.empty, "field 'empty'");
  }

  @Override
  public void unbind() {
    ManageFiltersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.empty = null;
  }
}
