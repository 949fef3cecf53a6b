/*
 * Holds the tick icon, header text and details text of a list row, filled in by its view binding.
 */
package com.tapadoo.mydublinbus.ui.views;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.tapadoo.mydublinbus.R;

public class StopRouteRowHolder {
    @BindView(R.id.ivTick) public ImageView tick;
    @BindView(R.id.tvHeader) public TextView header;
    @BindView(R.id.tvDetails) public TextView details;
}
