/*
 * Sends every uncaught throwable to Crashlytics, shows its message in an error toast with code 9,
 * then prints the stack trace.
 */
package sedi.android.logs;

import com.crashlytics.android.Crashlytics;

import sedi.android.ui.ToastHelper;

public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public void uncaughtException(Thread t, Throwable e) {
        Crashlytics.logException(e);
        ToastHelper.ShowError(9, e.getMessage());
        e.printStackTrace();
    }
}
