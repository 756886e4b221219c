/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-reporting service that is not served here:
 * what would be reported is written to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }
}
