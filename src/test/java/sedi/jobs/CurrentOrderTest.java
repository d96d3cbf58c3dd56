package sedi.jobs;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import ru.sedi.driver.blackcab.R;
import sedi.android.consts.ClientStatus;
import sedi.android.orders.OrderManager;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The order the server assigns is worked through its steps, its row menu, the refresh, the server's cancel and a refusal. */
public class CurrentOrderTest extends OrderJobTest {
    @Test
    public void assignedOrderIsWorkedToTheEnd() throws Exception {
        signIn();
        // the appointed-order sounds fail to load: OK on the notice still takes the order
        for (int sound : new int[]{R.raw.sound_sirena, R.raw.voice_appointed})
            ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound), new IOException());
        int id = assignedOrder("Lenina 1", "Mira 5", 300);
        assertNotNull(orderRow(id));
        waitFor("InWay on the server", () -> server.describe().contains("status InWay order " + id));

        server.driverNearCustomer(1);
        answer(app.getString(R.string.WaitCustomerQuery), true);
        waitFor("waiting on the server", () -> server.describe().contains("status DriverWaitCustomer order " + id));
        click(app.findViewById(R.id.formButton));
        pick((ListView) dialogWith(R.id.StatesListView).findViewById(R.id.StatesListView), 0); // Boarding
        waitFor("work on the server", () -> server.describe().contains("status Work order " + id));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        contextMenu(orderRow(id), R.string.CallToCustomer);
        answer("+79995550000", true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        contextMenu(orderRow(id), R.string.CallToCustomer);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79995550000", call.getDataString());
        contextMenu(orderRow(id), R.string.CreatePlate);
        assertEquals(PlateScreenMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        OrderManager.getInstance().clearOrders();
        run(200);
        assertFalse("the cleared list shows no row", listed(id));
        click(app.findViewById(R.id.menu_llUpdateOrders));
        waitFor("the order back after the refresh", () -> OrderManager.getInstance().getOrderById(id));

        server.cancelOrder(id);
        answer(String.valueOf(id), true);
        waitFor("the cancelled order gone", () -> OrderManager.getInstance().getOrderById(id) == null);
        waitFor("Free after the cancel", () -> OrderManager.getInstance().getCurrentStatus() == ClientStatus.Free);

        int next = assignedOrder("Mira 5", "Lenina 1", 200);
        waitFor("the new order's row on the page", () -> listed(next));
        contextMenu(orderRow(next), R.string.RefuseOrder);
        answer(String.valueOf(next), true);
        waitFor("the refused order gone", () -> OrderManager.getInstance().getOrderById(next) == null);
        waitFor("Free on the server", () -> server.describe().contains("status Free order -1"));
        assertNull(orderRow(next));
    }

    /** Whether the orders page, as laid out on the screen, shows a row of the order. */
    private boolean listed(int id) {
        ListView list = (ListView) app.findViewById(R.id.mainFormListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView idView = (TextView) list.getChildAt(i).findViewById(R.id.OrderIdValue);
            if (idView != null && idView.getText().toString().equals(String.valueOf(id)))
                return true;
        }
        return false;
    }
}
