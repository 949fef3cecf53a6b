/*
 * Saves a stop as a screen away from the UI thread while a progress dialog is shown. Only the
 * first Stop passed to execute is used. In the background it registers the stop with the data
 * layer, inserts a screens row and flags the backup data as changed, returning false only on
 * SQLException. onPostExecute then dismisses the dialog and shows a success or an error toast.
 */
package com.tapadoo.mydublinbus.data;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.lib.api.DataLayerHelper;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop;
import com.tapadoo.mydublinbus.models.Stop;

public class InsertStopScreenTask extends AsyncTask<Stop, Integer, Boolean>
{
    ProgressDialog progressDialog;
    Context context;

    public InsertStopScreenTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The dialog is built from the constructor's Context, so that Context must be able to show
        // a dialog, such as an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Adding Stop");
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Stop... params)
    {
        return insertStopScreen(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        showResult(result);
    }

    protected void showResult(Boolean result)
    {
        super.onPostExecute(result);
        try
        {
            progressDialog.dismiss();

            if (result)
            {
                Toast.makeText(context, R.string.toast_stop_added, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            // Ignore failures dismissing the dialog or showing the toast
        }

        // This check sits outside the try, so the error toast is still attempted when dismissing
        // the dialog threw.
        if (!result)
        {
            Toast.makeText(context, "Error adding stop", Toast.LENGTH_SHORT).show();
        }

    }

    protected Boolean insertStopScreen(Stop... stops)
    {
        // Calling execute with no stops makes this index throw.
        Stop stop = stops[0];

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put("stopId", stop.getStopid());
        // The new row starts with no route filters and no screenOrder value.
        cv.put("filters", "");
        cv.put("screenName", String.valueOf(stop.getShortname()));

        // Store the stop in the data layer
        MyStop myStop = new MyStop(String.valueOf(stop.getStopid()), String.valueOf(stop.getShortname()), "", System.currentTimeMillis());
        // The data-layer write happens before the database insert, so it remains even when the
        // insert fails.
        DataLayerHelper.putMyBusStop(context, myStop);

        try
        {
            // The screens table allows one row per stopId. A SQLException thrown here, such as a
            // constraint failure, makes the task report failure and skips the backup request.
            contentResolver.insert(MyDublinBusContract.Screens.contentUri, cv);

            // Request a backup of the changed data
            BackupManager.dataChanged("com.tapadoo.mydublinbus");
        } catch (SQLException ex)
        {
            return false;
        }

        return true;
    }
}
