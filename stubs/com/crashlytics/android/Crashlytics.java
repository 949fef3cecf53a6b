// Stand-in for Crashlytics (not served by the registry; crash reporting is a service): everything is logged
// through android.util.Log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Each call here only writes to logcat, while Crashlytics also records it for its crash reports.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user " + identifier);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal", throwable);
    }
}
