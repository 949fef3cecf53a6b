/*
 * Lets the user rename a screen in a dialog: the EditText starts with the current name, and the
 * positive button saves the trimmed text through DataLayerHelper and also, in a background
 * AsyncTask, into the Screens content provider row for the screen's id. When that update succeeds,
 * the ScreenInformation takes the new name, a backup is requested, the host activity is told
 * through RenameListener if it implements it, and the dialog closes; otherwise a toast reports the
 * error. screenInfo is read from the arguments in onCreate, which runs before onCreateDialog uses
 * it.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.data.MyDublinBusContract;
import com.tapadoo.mydublinbus.lib.api.DataLayerHelper;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop;
import com.tapadoo.mydublinbus.models.ScreenInformation;

public class RenameScreenDialogFragment extends DialogFragment {

    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.tvInstructions) TextView tvInstructions;

    public static RenameScreenDialogFragment newInstance(ScreenInformation screenInformation) {
        RenameScreenDialogFragment fragment = new RenameScreenDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("screenInfo", screenInformation);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ScreenInformation screenInfo;
    private AsyncTask<Void, Void, Boolean> nameTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newInstance stores.
        screenInfo = getArguments().getParcelable("screenInfo");
        // STYLE_NO_TITLE removes the title area, and theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveName();
            }
        });

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is null because the AlertDialog supplies the container through setView.
        final View view = inflater.inflate(R.layout.fragment_rename_dialog, null);
        ButterKnife.bind(this, view);

        builder.setView(view);

        etName.setText(screenInfo.getScreenName());
        // Puts the cursor after the last character, so typing extends the existing name.
        etName.setSelection(etName.getText().length());
        etName.requestFocus();

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void saveName(){
        // Filters are joined with commas, so ["A","B"] becomes "A,B", and an empty list gives "".
        final String filters = screenInfo.getFilters().size() > 0 ? TextUtils.join(",", screenInfo.getFilters()) : "";
        // This write runs on the calling thread before the task starts, and it does not depend on
        // whether the provider update later succeeds.
        DataLayerHelper.putMyBusStop(getActivity(), new MyStop(String.valueOf(screenInfo.getStopId()), etName.getText().toString().trim(),filters, screenInfo.getOrder()));
        // The positive button dismisses the dialog, so the fragment may be detached before the save
        // runs, and is when the result arrives.
        final Activity host = getActivity();

        nameTask = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... voids) {
                ContentValues values = new ContentValues();
                values.put("screenName", etName.getText().toString().trim());

                // host is null when the fragment was already detached at the time saveName ran;
                // then nothing is written and false is returned.
                if(host != null){
                    // Matches the row whose _id equals the screen id and returns how many rows
                    // changed, so zero means no such screen was updated.
                    int update = host.getContentResolver().update(MyDublinBusContract.Screens.contentUri,
                            values,
                            "_id = ?",
                            new String[]{String.valueOf(screenInfo.getScreenId())});

                    if(update > 0) {
                        screenInfo.setScreenName(etName.getText().toString().trim());
                        // dataChanged asks the backup system to schedule a backup for the named
                        // package.
                        BackupManager.dataChanged("com.tapadoo.mydublinbus");
                    }

                    return update > 0;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                showResult(success);
            }

            protected void showResult(Boolean success){
                if(success){
                    if(host instanceof RenameListener){
                        ((RenameListener) host).onRenamed(screenInfo);
                    }
                    // dismissAllowingStateLoss avoids an IllegalStateException if the activity has
                    // already saved its state when the task finishes.
                    dismissAllowingStateLoss();
                } else {
                    Toast.makeText(host, "Error updating name", Toast.LENGTH_SHORT).show();
                }
            }
        };

        nameTask.execute();
    }

    /**
     *
     * An interface to relay a rename back to the hosting context
     *
     */
    public interface RenameListener{
        /**
         * Receives the ScreenInformation after its name has been set to the new value.
         */
        void onRenamed(ScreenInformation screen);
    }
}
