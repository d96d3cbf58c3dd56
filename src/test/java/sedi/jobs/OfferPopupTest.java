package sedi.jobs;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.sedi.driver.blackcab.R;
import sedi.android.orders.OrderManager;
import sedi.android.utils.BourseManager;
import sedi.configuration.Prefs;
import sedi.driverclient.NewOrderForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Offers pushed by the server pop up one at a time; one is refused, one taken, one left to the countdown. */
public class OfferPopupTest extends OrderJobTest {
    @Test
    public void offersAreRefusedTakenOrLeftToTheCountdown() throws Exception {
        signIn();
        Prefs.setValue("COUNTDOWN_TIME_IN_SEC", "30");
        int refused = server.createOrder("Lenina 1", "Mira 5", 300);
        int taken = server.createOrder("Mira 5", "Lenina 1", 250);
        server.offerOrder(refused, 1);
        server.offerOrder(taken, 1);

        Dialog first = offerOf(refused);
        run(1000);
        assertEquals("one offer at a time", 1, shownOffers());
        click(first.findViewById(R.id.noo_btnRefuse));
        waitFor("the refusal on the server", () -> server.describe().contains("refused by [1]"));

        Dialog second = offerOf(taken);
        click(second.findViewById(R.id.noo_btnTake));
        waitFor("the taken order current", () -> OrderManager.getInstance().getCurrentOrderId() == taken);
        assertTrue(server.describe().contains("status InWay order " + taken));
        assertFalse(second.isShowing());

        Prefs.setValue("COUNTDOWN_TIME_IN_SEC", "3");
        int left = server.createOrder("Mira 7", "Lenina 9", 150);
        server.offerOrder(left, 1);
        Dialog third = offerOf(left);
        run(3500);
        assertFalse("closed by the countdown", third.isShowing());
        assertTrue(BourseManager.getInstance().ContainsOrderById(left));
    }

    private static Dialog offerOf(int orderId) throws Exception {
        return waitFor("the offer of order " + orderId, () -> {
            Dialog d = dialog();
            return d instanceof NewOrderForm && ((TextView) d.findViewById(R.id.noo_tvCaption)).getText().toString().endsWith(String.valueOf(orderId)) ? d : null;
        });
    }

    private static int shownOffers() {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof NewOrderForm && d.isShowing())
                count++;
        return count;
    }
}
