/*
 * Holds the deletion message and undo button bound from a row layout, plus the row's root view,
 * which the binding never sets.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.tapadoo.mydublinbus.R;

public class DeletedHolder {
    @BindView(R.id.tvDeletedMessage) public TextView tvDeletedMessage;
    @BindView(R.id.ibUndoDeletion) public ImageButton ibUndoDeletion;
    public View itemView;
}
