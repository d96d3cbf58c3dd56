/*
 * Application subclass that stores itself in a static field when constructed, so getInstance
 * returns the running application from anywhere; onCreate loads preferences and then installs a
 * process-wide handler for uncaught exceptions.
 */
package sedi.android;

import android.app.Application;

import sedi.android.logs.ApplicationUncaughtExceptionHandler;
import sedi.configuration.Prefs;

public class AppContext extends Application {
    private static AppContext instance;

    public static boolean PAUSE_NOW = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(getBaseContext());
        ApplicationUncaughtExceptionHandler handler = new ApplicationUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public AppContext() {
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }
}
