package sedi.jobs;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.support.v7.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.orders.OrderManager;

/** Helpers for the jobs on the driver's orders: an assigned order, the app's alerts and the orders list's row menu. */
public abstract class OrderJobTest extends AppTestBase {

    /** The dispatcher assigns a new order to driver 1; the driver reads the notice. Returns its id. */
    protected int assignedOrder(String from, String to, double cost) throws Exception {
        final int id = server.createOrder(from, to, cost);
        server.assignOrder(id, 1, null);
        answer(String.valueOf(id), true);
        waitFor("order " + id + " current", () -> OrderManager.getInstance().getCurrentOrderId() == id
                && OrderManager.getInstance().getOrderById(id) != null);
        return id;
    }

    /** Waits for an alert whose texts contain the given text and presses its positive or negative button. */
    protected static void answer(final String text, boolean ok) throws Exception {
        AlertDialog alert = waitFor("an alert with '" + text + "'", () -> dialog() instanceof AlertDialog
                && onScreen().contains(text) ? (AlertDialog) dialog() : null);
        click(alert.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
    }

    /** The row of the order in the orders list of the main screen. */
    protected View orderRow(int orderId) throws Exception {
        click(app.findViewById(R.id.rlOrderButton));
        ListView list = (ListView) app.findViewById(R.id.mainFormListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View idView = row.findViewById(R.id.OrderIdValue);
            if (idView != null && ((android.widget.TextView) idView).getText().toString().equals(String.valueOf(orderId)))
                return row;
        }
        return null;
    }

    /** Opens the row's context menu as a long press does and picks the item with the given title. */
    protected void contextMenu(View row, int titleId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(app);
        row.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(app.getString(titleId))) {
                app.onContextItemSelected(item);
                run(200);
                return;
            }
        }
        throw new AssertionError("no menu item " + app.getString(titleId));
    }
}
