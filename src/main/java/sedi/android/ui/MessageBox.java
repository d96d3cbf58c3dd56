/*
 * Static helpers for alert dialogs and a date picker. Most show overloads funnel into the varargs
 * form that uses the context saved by setFormContext; a second varargs form takes the context as
 * an argument. Both prepare the builder on the calling thread and post create-and-show through
 * AsyncAction.runInMainThread. In the optional captions array, the first resource id replaces Ok
 * and the second replaces Cancel. A Cancel button and back-key cancellation exist only when
 * needShowCancel is true.
 */
package sedi.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;

public class MessageBox {

    /**
     * Shared by all overloads without a context parameter. The varargs form returns silently while
     * it is null, but the overloads that take resource ids read it before that check.
     */
    private static Context formContext = null;

    public static void setFormContext(final Context context) {

        formContext = context;

    }

    public static void show(final String message) {

        // A null caption resolves to the String-caption overload, so no title is set.
        show(message, null);
    }

    public static void show(final String message, final int captionId) {
        show(message, formContext.getResources().getString(captionId), null, false);
    }

    public static void show(final String message, final String caption) {
        show(message, caption, null, false);
    }

    public static void show(final int message, final int caption) {
        show(formContext.getResources().getString(message), caption);
    }

    public static void show(final String message, final String caption, final UserChoiseListener listener,
                            final boolean needShowCancel) {
        // An empty captions array keeps the default Ok and Cancel labels.
        show(message, caption, listener, needShowCancel, new int[] {});
    }

    public static void show(final CharSequence message, final String caption, final UserChoiseListener listener,
                            final boolean needShowCancel, final int... buttonsCaption) {
        if (formContext == null)
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(formContext);
        if (caption != null)
            builder.setTitle(caption);
        if (message != null)
            builder.setMessage(message);

        builder.setPositiveButton(buttonsCaption != null && buttonsCaption.length > 0 ? buttonsCaption[0]
                : R.string.Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (listener != null) {
                    // Here the Ok callback is handed to AsyncAction.run. The context-taking
                    // overload instead calls it directly in the click handler.
                    AsyncAction.run(new IFunc<Object>() {
                        @Override
                        public Object Func() throws Exception {
                            if (listener != null)
                                listener.OnOkClick();
                            return null;
                        }
                    });

                }
            }
        });

        if (needShowCancel) {

            builder.setNegativeButton(buttonsCaption != null && buttonsCaption.length > 1 ? buttonsCaption[1]
                            : R.string.Cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (listener != null)
                                listener.onCancelClick();

                        }
                    });

            // Cancelling by the back key calls OnCancelButtonClick, while the Cancel button calls
            // onCancelClick.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.OnCancelButtonClick();

                }
            });
        }
        // Without needShowCancel the dialog cannot be cancelled at all, and outside taps are also
        // disabled, so only Ok closes it.
        builder.setCancelable(needShowCancel);
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Same dialog as the form-context version, with three differences: it uses the given context,
     * sets the message even when it is null, and calls the Ok listener directly.
     */
    public static void show(final Context context, final CharSequence message, final String caption,
                            final UserChoiseListener listener, final boolean needShowCancel, final int... buttonsCaption) {
        if (context == null)
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (caption != null)
            builder.setTitle(caption);

        builder.setMessage(message);

        builder.setPositiveButton(buttonsCaption != null && buttonsCaption.length > 0 ? buttonsCaption[0]
                : R.string.Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (listener != null) {
                    listener.OnOkClick();
                }
            }
        });

        if (needShowCancel) {

            builder.setNegativeButton(buttonsCaption != null && buttonsCaption.length > 1 ? buttonsCaption[1]
                            : R.string.Cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (listener != null)
                                listener.onCancelClick();

                        }
                    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.OnCancelButtonClick();

                }
            });
        }
        builder.setCancelable(needShowCancel);
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Opens a date dialog seeded from the field's dd.MM.yyyy text, or from the current date when
     * the field is empty, and writes the choice back in the same pattern.
     */
    public static void showDatePiker(final Context ctx, final EditText editText) {
        try {
            String strCurrentDate = editText.getText().toString();
            DateTime curent;
            if (strCurrentDate.length() < 1)
                curent = DateTime.now();
            else
                curent = DateTime.parse(strCurrentDate, DateTimeFormat.forPattern("dd.MM.yyyy"));

            int day = curent.getDayOfMonth();
            // Joda months start at 1 and DatePicker months at 0, so March (3) becomes picker month
            // 2.
            int month = curent.getMonthOfYear() - 1;
            final int year = curent.getYear();

            LayoutInflater inflater = LayoutInflater.from(ctx);
            View view = inflater.inflate(R.layout.layout_datepicker, null);
            final DatePicker picker = (DatePicker) view.findViewById(R.id.datePicker);
            picker.init(year, month, day, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(ctx.getString(R.string.SelectDate))
                    .setView(view);
            builder.setPositiveButton(ctx.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Adds the month offset back and builds a midnight DateTime. The result is
                    // written in the pattern the parser above expects, so reopening works.
                    DateTime selectedDate = new DateTime(picker.getYear(), picker.getMonth() + 1,
                            picker.getDayOfMonth(), 0, 0);
                    editText.setText(selectedDate.toString("dd.MM.yyyy"));
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            // Text that does not match the pattern makes parse throw; the error is shown and no
            // dialog opens.
            ToastHelper.ShowError(304, e.toString());
        }
    }
}
