/*
 * Fills a DeletedHolder's two view fields from a source view and clears them again on unbind.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class DeletedHolder_ViewBinding implements Unbinder {
  private DeletedHolder target;

  public DeletedHolder_ViewBinding(DeletedHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or if the view has a different type.
    target.tvDeletedMessage = Utils.findRequiredViewAsType(source, R.id.tvDeletedMessage, "field 'tvDeletedMessage'", TextView.class);
    target.ibUndoDeletion = Utils.findRequiredViewAsType(source, R.id.ibUndoDeletion, "field 'ibUndoDeletion'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DeletedHolder target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeletedMessage = null;
    target.ibUndoDeletion = null;
  }
}
