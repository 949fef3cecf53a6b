/*
 * Small helpers for activities: closing the soft keyboard for the focused view, and handing work
 * to the shared AsyncTask thread pool.
 */
package com.tapadoo.mydublinbus.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs the task on a background thread, off the main thread.
     */
    public static void runTask(Context context, Runnable task) {
        // The context is not read. Tasks share the pool with other AsyncTask work, so they may run
        // in parallel and in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
