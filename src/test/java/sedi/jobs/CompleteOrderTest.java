package sedi.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.android.consts.ClientStatus;
import sedi.android.orders.OrderManager;
import sedi.driverclient.activities.order_payment_activity.OrderComplteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order in work is completed for cash at an edited cost, the next one by card after the server's payment result. */
public class CompleteOrderTest extends OrderJobTest {
    @Test
    public void ordersAreCompletedForCashAndByCard() throws Exception {
        signIn();
        int cash = assignedOrder("Lenina 1", "Mira 5", 300);
        OrderComplteActivity screen = completeScreen(1, true);
        assertEquals("300", ((android.widget.EditText) screen.findViewById(R.id.oc_etCost)).getText().toString());
        type(screen.findViewById(R.id.oc_etCost), "350");
        click(screen.findViewById(R.id.oc_btnCash));
        waitFor("the cash order done on the server", () -> server.describe().contains("order " + cash + " Lenina 1 -> Mira 5 350 DoneOk"));
        waitFor("the cash order gone", () -> OrderManager.getInstance().getOrderById(cash) == null);
        waitFor("Free", () -> OrderManager.getInstance().getCurrentStatus() == ClientStatus.Free);
        assertTrue(screen.isFinishing());

        int card = assignedOrder("Mira 5", "Lenina 1", 200);
        screen = completeScreen(1, true);
        click(screen.findViewById(R.id.oc_btnCard));
        waitFor("the card order done on the server", () -> server.describe().contains("order " + card + " Mira 5 -> Lenina 1 200 DoneOk"));
        answer(app.getString(R.string.msg_PaymentConfirmationWaitingMessage), true);
        waitFor("the card order gone", () -> OrderManager.getInstance().getOrderById(card) == null);
        waitFor("Free again", () -> OrderManager.getInstance().getCurrentStatus() == ClientStatus.Free);
        waitFor("Free on the server", () -> server.describe().contains("status Free order -1"));
        assertTrue(screen.isFinishing());
    }

    /** Boarding, then "Complete order" from the status button: the completion screen the app starts. */
    private OrderComplteActivity completeScreen(int boardingPosition, boolean withCard) throws Exception {
        click(app.findViewById(R.id.formButton));
        pick((ListView) dialogWith(R.id.StatesListView).findViewById(R.id.StatesListView), boardingPosition);
        waitFor("Work", () -> server.describe().contains("status Work"));
        click(app.findViewById(R.id.formButton));
        pick((ListView) dialogWith(R.id.StatesListView).findViewById(R.id.StatesListView), 1); // Complete order
        Intent intent = waitFor("the completion screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(withCard, intent.getBooleanExtra("WITH_CARD", false));
        OrderComplteActivity screen = Robolectric.buildActivity(OrderComplteActivity.class, intent).setup().get();
        assertEquals(withCard ? View.VISIBLE : View.GONE, screen.findViewById(R.id.oc_btnCard).getVisibility());
        return screen;
    }
}
