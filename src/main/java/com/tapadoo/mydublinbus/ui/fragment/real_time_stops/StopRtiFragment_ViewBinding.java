/*
 * Binds StopRtiFragment's view fields from its inflated layout and routes clicks on the empty
 * layout to emptyMessageClicked(). unbind() nulls those fields again and detaches the click
 * listener, so the fragment must not use them after that. The constructor requires every id to be
 * present and of the expected type, and throws otherwise.
 */
package com.tapadoo.mydublinbus.ui.fragment.real_time_stops;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tapadoo.mydublinbus.R;

public class StopRtiFragment_ViewBinding implements Unbinder {
  private StopRtiFragment target;

  private View emptyLayoutView;

  public StopRtiFragment_ViewBinding(final StopRtiFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.busTimesList, "field 'list'", ListView.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.tvEmptyMessage, "field 'emptyMessage'", TextView.class);
    target.emptyHeader = Utils.findRequiredViewAsType(source, R.id.tvEmptyHeader, "field 'emptyHeader'", TextView.class);
    View view;
    // The empty layout is fetched once as a plain View. That one reference is cast into the field
    // and also kept in emptyLayoutView, so the listener can be removed later.
    view = Utils.findRequiredView(source, R.id.llEmpty, "field 'emptyLayout' and method 'emptyMessageClicked'");
    target.emptyLayout = Utils.castView(view, R.id.llEmpty, "field 'emptyLayout'", LinearLayout.class);
    emptyLayoutView = view;
    // ButterKnife's debouncing listener drops clicks that come too close to a previous one, so
    // quick repeated taps do not start stacked refreshes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.emptyMessageClicked();
      }
    });
    target.ivErrorImage = Utils.findRequiredViewAsType(source, R.id.ivErrorImage, "field 'ivErrorImage'", ImageView.class);
    target.heading = Utils.findRequiredViewAsType(source, R.id.route_heading, "field 'heading'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    StopRtiFragment target = this.target;
    // A second unbind() throws instead of passing silently, because the first call has already
    // nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.emptyMessage = null;
    target.emptyHeader = null;
    target.emptyLayout = null;
    target.ivErrorImage = null;
    target.heading = null;
    target.swipeRefreshLayout = null;

    // Removing the click listener means a late click can no longer call emptyMessageClicked() on a
    // fragment whose fields are null.
    emptyLayoutView.setOnClickListener(null);
    emptyLayoutView = null;
  }
}
