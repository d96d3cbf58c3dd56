package sedi.android.ui;

import android.content.Context;

/**
 * Dialogs on an explicit context. The same job as MessageBox.show(Context, ...), whose order of
 * arguments differs (listener before the cancel flag): every overload hands on to it.
 */
public class AlertMessage {

    public static void show(Context context, String message) {
        show(context, message, null);
    }

    public static void show(Context context, int messageId) {
        show(context, context.getString(messageId));
    }

    public static void show(Context context, int messageId, int captionId) {
        show(context, context.getString(messageId), context.getString(captionId));
    }

    public static void show(Context context, String message, String caption) {
        show(context, message, caption, false, null);
    }

    public static void show(Context context, CharSequence message, String caption, boolean needShowCancel,
                            UserChoiseListener listener, int... buttonsCaption) {
        MessageBox.show(context, message, caption, listener, needShowCancel, buttonsCaption);
    }
}
