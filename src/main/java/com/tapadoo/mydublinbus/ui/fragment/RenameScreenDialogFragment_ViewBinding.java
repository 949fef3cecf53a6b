/*
 * Binds RenameScreenDialogFragment's name field and instruction label from the view inflated in
 * onCreateDialog, and clears both on unbind.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class RenameScreenDialogFragment_ViewBinding implements Unbinder {
  private RenameScreenDialogFragment target;

  public RenameScreenDialogFragment_ViewBinding(RenameScreenDialogFragment target, View source) {
    this.target = target;

    // Throws if etName is missing or is not an EditText, so a layout without it fails when the
    // dialog is built rather than when the name is saved.
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.tvInstructions = Utils.findRequiredViewAsType(source, R.id.tvInstructions, "field 'tvInstructions'", TextView.class);
  }

  @Override
  public void unbind() {
    RenameScreenDialogFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.tvInstructions = null;
  }
}
