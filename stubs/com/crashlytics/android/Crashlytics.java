package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics' crash reporter, which no registry here serves: a reported exception is
 * written to the log instead of being sent.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
