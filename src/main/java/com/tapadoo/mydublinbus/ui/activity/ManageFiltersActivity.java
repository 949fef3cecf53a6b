/*
 * Shows the filter management screen for one screen, which arrives in the launching intent as a
 * ScreenInformation parcelable under "screenInfo". It picks the day or night theme from the time
 * period, titles itself with that screen's name and hosts a ManageFiltersFragment built from the
 * same information. Up navigation returns to the parent activity.
 */
package com.tapadoo.mydublinbus.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.models.ScreenInformation;
import com.tapadoo.mydublinbus.ui.fragment.ManageFiltersFragment;
import com.tapadoo.mydublinbus.utils.TimeOfDay;

import timber.log.Timber;

public class ManageFiltersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Period 0 selects the day theme; the theme is set before super.onCreate so that it takes
        // effect.
        if(TimeOfDay.getInstance().getPeriod() == 0){
            Timber.d("Day theme");
            setTheme(R.style.AppTheme);
        }else {
            Timber.d("Night theme");
            setTheme(R.style.AppTheme_Night);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_filters);
        // The extra is required: its screen name is read on the next line without a null check.
        final ScreenInformation screenInfo = getIntent().getParcelableExtra("screenInfo");

        String title = getString(R.string.title_manage_filters, screenInfo.getScreenName());
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            final ManageFiltersFragment fragment = ManageFiltersFragment.newInstance(screenInfo);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.rootView, fragment, "MANAGEFILTERS");
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns to the parent activity declared for this screen rather than only finishing.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
