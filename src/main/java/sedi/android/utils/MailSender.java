package sedi.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.AlertMessage;

public class MailSender {

    public static void send(Context context, String receiver, String msg) {
        send(context, new String[]{receiver}, msg);
    }

    /**
     * Invalid addresses are logged and dropped, and the chooser still opens even if none remain.
     * Only an empty array stops here with an alert.
     */
    public static void send(Context context, String receivers[], String msg) {

        if (receivers.length <= 0) {
            AlertMessage.show(context, "Empty receiver array!");
        } else {

            List<String> list = new ArrayList<String>();

            for (String receiver : receivers) {
                if (!Patterns.EMAIL_ADDRESS.matcher(receiver).matches()) {
                    LogUtil.log(new Exception("Incorrect mail address: " + receiver));
                } else {
                    list.add(receiver);
                }
            }

            final Intent intent = new Intent(Intent.ACTION_SEND);
            // The mail MIME type narrows the chooser to apps that handle email.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, list.toArray(new String[list.size()]));

            // The body is attached only when msg is neither null nor empty.
            if (!TextUtils.isEmpty(msg)) {
                intent.putExtra(Intent.EXTRA_TEXT, msg);
            }

            context.startActivity(Intent.createChooser(intent, context.getString(R.string.Select)));
        }
    }
}
