/*
 * Writes a screen's current filter list back to the screens table on a background thread. Only the
 * first ScreenInformation passed to execute() is read: its filters are joined with commas and
 * stored in the row whose _id is its screen id.
 */
package com.tapadoo.mydublinbus.ui.fragment.real_time_stops;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.models.ScreenInformation;

public class UpdateFilterTask extends AsyncTask<ScreenInformation, Void, Void> {

    private ContentResolver contentResolver;

    public UpdateFilterTask(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    protected Void doInBackground(ScreenInformation... screenInformations) {
        return updateFilters(screenInformations);
    }

    protected Void updateFilters(ScreenInformation... screenInformation) {
        ScreenInformation si = screenInformation[0];

        final ContentValues cv = new ContentValues();
        // With no filters the column is set to an empty string, so the stored value is overwritten
        // in every case.
        if (si.getFilters().size() > 0) {
            cv.put("filters", TextUtils.join(",", si.getFilters()));
        } else {
            cv.put("filters", "");
        }
        contentResolver.update(
                MyDublinBusContract.Screens.contentUri,
                cv,
                "_id = ? ",
                new String[]{String.valueOf(si.getScreenId())});

        return null;
    }
}
