package sedi.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.robolectric.shadows.ShadowToast;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.utils.BourseManager;

/** Steps on the exchange page shared by the exchange, auction and percent-offer jobs. */
abstract class ExchangeSteps extends AppTestBase {
    /** Taps the bottom exchange button (the first tap opens the page, the next its menu). */
    void exchangeButton() {
        click(app.findViewById(R.id.rlBourseButton));
    }

    /** Opens the exchange page and answers the page's one-time questions as a new driver does. */
    void openExchange() throws Exception {
        exchangeButton();
        while (dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() == null)
            yes();
    }

    ListView list() {
        return (ListView) app.findViewById(R.id.mainFormListView);
    }

    /** Picks the item with the given text (after any " > " mark) from the menu dialog on top. */
    void menu(String item) throws Exception {
        ListView items = waitFor("a menu with " + item, () -> dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getListView()
                : dialog() instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog()).getListView() : null);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (String.valueOf(items.getAdapter().getItem(i)).replace(" > ", "").equals(item)) {
                pick(items, i);
                return;
            }
        throw new AssertionError("no menu item " + item + " in " + onScreen());
    }

    /** Answers the question on top with its first (positive) button. */
    void yes() throws Exception {
        Dialog d = waitFor("a question", () -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                || dialog() instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null ? dialog() : null);
        click(d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the exchange row of the order, as the driver does. */
    void tapRow(int orderId) throws Exception {
        int position = waitFor("order " + orderId + " in the list", () -> {
            for (int i = 0; i < list().getAdapter().getCount(); i++)
                if (((BourseOrderInfo) list().getAdapter().getItem(i)).GetOrderId() == orderId)
                    return i;
            return null;
        });
        click(list().getAdapter().getView(position, null, list()));
    }

    int[] listedIds() {
        BourseOrderInfo[] all = new BourseOrderInfo[list().getAdapter().getCount()];
        int[] ids = new int[all.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = ((BourseOrderInfo) list().getAdapter().getItem(i)).GetOrderId();
        return ids;
    }

    static boolean listed(int orderId) {
        return BourseManager.getInstance().ContainsOrderById(orderId);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
