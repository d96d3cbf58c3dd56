package sedi.jobs;

import android.widget.ListView;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.Application;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.order_history_activity.OrderHistoryActivity;

import static org.junit.Assert.assertTrue;

/** Today's orders of the driver in the chosen statuses, from the HTTP API; none without the licence key. */
public class OrderHistoryTest extends AppTestBase {
    @Test
    public void ordersInTheChosenStatusAreListed() throws Exception {
        signIn();
        int inWay = server.createOrder("Tverskaya St 20", "Gorky Park", 300);
        int next = server.createOrder("Arbat St 10", "Kursky Station", 250);
        server.assignOrder(inWay, 1, null);
        server.assignOrder(next, 1, null);
        run(1000);

        click(app.findViewById(R.id.rlOrderButton));
        pick(waitFor("the orders menu", () -> ((android.support.v7.app.AlertDialog) dialog()).getListView()), 2);
        OrderHistoryActivity history = StartedScreens.next(OrderHistoryActivity.class);
        click(history.findViewById(R.id.spnrStatuses));
        pick(((android.app.AlertDialog) dialog()).getListView(), 3);
        click(dialog().findViewById(android.R.id.button1));
        click(history.findViewById(R.id.btnGetHistory));

        ListView list = (ListView) history.findViewById(R.id.lvHistory);
        waitFor("the order in way", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String row = list.getAdapter().getItem(0).toString();
        assertTrue(row, row.startsWith(inWay + ";") && row.contains("InWay") && row.contains("Gorky Park"));

        Prefs.setValue(Application.getLicenseKeyNameNew(1), ""); // without the sign-in key the licence dialog shows
        click(history.findViewById(R.id.btnGetHistory));
        waitFor("the licence dialog", () -> onScreen().contains(history.getString(R.string.msg_NeedUserKey)));
    }
}
