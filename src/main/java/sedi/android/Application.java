package sedi.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

import ru.sedi.driver.blackcab.R;
import sedi.android.ui.ToastHelper;

/**
 * App-wide helpers. Not the Android Application: that is AppContext, whose context is used here.
 */
public class Application {

    private static final Application instance = new Application();

    public static Application getInstance() {
        return instance;
    }

    /**
     * True for a debuggable build.
     */
    public static boolean isDebugApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when a network is connected; otherwise the driver is told there is no connection.
     */
    public static boolean haveLan(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        if (!connected)
            ToastHelper.show(R.string.NoConnect);
        return connected;
    }

    /**
     * Preference key under which older versions stored a driver's licence key.
     */
    public static String getLicenseKeyName(int driverId) {
        return String.format(Locale.ENGLISH, "LICENCE_%d", driverId);
    }

    /**
     * Preference key of a driver's licence key; differs from getLicenseKeyName.
     */
    public static String getLicenseKeyNameNew(int driverId) {
        return String.format(Locale.ENGLISH, "LICENCE_KEY_%d", driverId);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * True when a SIM card is inserted and ready, so calls and SMS can be made.
     */
    public boolean haveSimCard() {
        TelephonyManager telephony = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
