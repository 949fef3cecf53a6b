/*
 * Builds the pager's pages from the screen list: one StopRtiFragment per screen followed by a help
 * page, or a no-stops page and a help page once a loaded list turns out to be empty. updateScreens
 * swaps in a new list and forces every page to be rebuilt.
 */
package com.tapadoo.mydublinbus.ui.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.fragment.HelpFragment;
import com.tapadoo.mydublinbus.ui.fragment.NoStopsFragment;
import com.tapadoo.mydublinbus.ui.fragment.real_time_stops.StopRtiFragment;

import java.util.List;

public class StopPagerAdapter extends FragmentStatePagerAdapter {

    private List<ScreenInformation> screens;

    /**
     * Tells a list that has not loaded yet from one that loaded empty; before loading, an empty
     * list gives just one help page.
     */
    private boolean listLoaded = false;

    public StopPagerAdapter(final FragmentManager fragmentManager, final List<ScreenInformation> screens) {
        super(fragmentManager);
        this.screens = screens;
    }

    public void updateScreens(final List<ScreenInformation> screens) {
        listLoaded = true;
        this.screens = screens;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int position) {
        // Loaded and empty: position 0 is no-stops and 1 is help, matching the count of 2.
        if (listLoaded && screens.size() == 0) {
            if (position == 0) {
                return new NoStopsFragment();
            } else if (position == 1) {
                return new HelpFragment();
            }
        } else {
            // The position one past the last screen is the trailing help page.
            if (position == screens.size()) {
                return new HelpFragment();
            }
            return StopRtiFragment.newInstance(screens.get(position));
        }

        // Reached only for a loaded empty list at a position other than 0 or 1.
        return null;
    }

    @Override
    public int getCount() {
        if (listLoaded && screens.size() == 0) {
            return 2;
        } else {
            return screens.size() + 1;
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page after
        // notifyDataSetChanged, so changed or reordered screens are shown.
        return POSITION_NONE;
    }
}
