/*
 * Shows a placeholder screen with a header and a message, and tapping the empty view opens
 * FindStopActivity. onAddStopClicked is wired to that view by the generated binding class, not by
 * code here.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.ui.activity.FindStopActivity;
import com.tapadoo.mydublinbus.utils.FontBook;

public class NoStopsFragment extends Fragment {

    @BindView(R.id.tvEmptyHeader) TextView emptyHeader;
    @BindView(R.id.tvEmptyMessage) TextView emptyMessage;
    @BindView(android.R.id.empty) View emptyView;
    @BindView(R.id.ivErrorImage) ImageView ivErrorImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_no_buses, container, false);

        ButterKnife.bind(this, view);

        // Runs after bind, so emptyHeader is not null when the typeface is applied.
        FontBook.applyTypeface(getActivity(), emptyHeader);

        return view;
    }

    @OnClick(android.R.id.empty) public void onAddStopClicked(View view) {
        Intent intent = new Intent(getActivity(), FindStopActivity.class);
        // If a FindStopActivity is already in the task, CLEAR_TOP closes the activities above it
        // and brings it forward instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
