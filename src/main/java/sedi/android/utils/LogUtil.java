package sedi.android.utils;

import android.util.Log;

/**
 * The app's log. Level 1 is information, any other level an error. Information is written only
 * in a debug build (set by the constructor at start); errors always. Usable before construction.
 */
public class LogUtil {

    private static final String TAG = "SeDi";

    private static volatile boolean sDebug = false;

    public LogUtil(boolean debug) {
        sDebug = debug;
    }

    /**
     * With arguments, message is a String.format pattern; without, it is written as it is.
     */
    public static void log(int level, String message, Object... args) {
        if (level == 1 && !sDebug)
            return;
        String text = args.length > 0 ? String.format(message, args) : String.valueOf(message);
        if (level == 1)
            Log.i(TAG, text);
        else
            Log.e(TAG, text);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
