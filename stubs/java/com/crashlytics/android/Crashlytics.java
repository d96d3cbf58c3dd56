/*
 * Small stand-in replacement for the Crashlytics crash-report service, which no package registry
 * serves and whose remote service is not rebuilt here. The one member the app calls writes the
 * throwable to the Android log instead of sending a report.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Uncaught exception", throwable);
    }
}
