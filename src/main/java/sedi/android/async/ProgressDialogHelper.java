/*
 * Shows and hides one shared indeterminate progress dialog held in a static field, so one caller
 * can dismiss a dialog another caller opened. Both show and hide post their work to the main
 * thread, so they can be called from background threads. The deprecated overloads use the context
 * stored by SetFormContext, which must be set before they are called; the newer overloads take the
 * context directly.
 */
package sedi.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.sedi.driver.blackcab.R;

import sedi.android.utils.LogUtil;

public class ProgressDialogHelper {
    /**
     * Holds only the latest dialog; a second show replaces this reference, so hide then dismisses
     * only the newest one.
     */
    private static MaterialDialog sDialog;
    private static Context formContext = null;

    public static void SetFormContext(Context value) {
        formContext = value;
    }

    @Deprecated
    public static void Show() {
        ProgressDialogHelper.show(formContext, formContext.getString(R.string.WaitingServerResponce), true);
    }

    @Deprecated
    public static void ShowCanceleble(String message, boolean cancelable) {
        ProgressDialogHelper.show(formContext, message, cancelable);
    }

    @Deprecated
    public static void Show(String message) {
        ProgressDialogHelper.show(formContext, message, true);
    }

    @Deprecated
    public static void Hide() {
        ProgressDialogHelper.hide();
    }


    public static void show(final Context context) {
        ProgressDialogHelper.show(context, context.getString(R.string.WaitingServerResponce), true);
    }

    public static void show(final Context context, final String msg, final boolean cancelable) {
        // Posting to the context's main looper lets callers run on any thread, since the dialog
        // must be built and shown on the UI thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    sDialog = new MaterialDialog.Builder(context)
                            .content(msg)
                            .cancelable(cancelable)
                            .progress(true, 0).build();
                    sDialog.show();
                } catch (Exception e) {
                    LogUtil.log(e);
                }
            }
        });
    }

    public static void hide() {
        if (sDialog != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sDialog.dismiss();
                }
            });
        }

    }

}
