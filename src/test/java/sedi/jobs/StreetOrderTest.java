package sedi.jobs;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.android.consts.ClientStatus;
import sedi.android.orders.OrderManager;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.order_registration_activity.OrderRegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the taximeter with no order registers a street order, which becomes the driver's order in work. */
public class StreetOrderTest extends OrderJobTest {
    @Test
    public void streetOrderIsRegisteredFromTheTaximeter() throws Exception {
        signIn();
        Prefs.setValue("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG", true);
        click(app.findViewById(R.id.llTaximeter));
        Dialog taximeter = dialogWith(R.id.btnStart);
        click(taximeter.findViewById(R.id.btnStart));
        answer(app.getString(R.string.msg_RegistrationOrderQuestion), true);
        Intent intent = waitFor("the registration screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        OrderRegistrationActivity form = Robolectric.buildActivity(OrderRegistrationActivity.class, intent).setup().get();

        type(form.findViewById(R.id.or_etStreet), "Lenina");
        click(form.findViewById(R.id.or_btnRegister));
        answer(app.getString(R.string.msg_EmptyPhoneNumber), true);
        type(form.findViewById(R.id.or_etPhone), "+79995551234");
        type(form.findViewById(R.id.or_etStreet), "");
        click(form.findViewById(R.id.or_btnRegister));
        answer(app.getString(R.string.msg_AddressNotChecked), true);
        assertFalse(server.describe().contains("order 1001"));

        type(form.findViewById(R.id.or_etName), "Petrov");
        type(form.findViewById(R.id.or_etStreet), "Lenina");
        type(form.findViewById(R.id.or_etHouse), "7");
        click(form.findViewById(R.id.or_btnRegister));
        waitFor("the street order in work on the server", () -> server.describe().contains("status Work order 1001"));
        waitFor("the street order current in the app", () -> OrderManager.getInstance().getCurrentOrderId() == 1001
                && OrderManager.getInstance().getOrderById(1001) != null);
        assertEquals("+79995551234", OrderManager.getInstance().getOrderById(1001).CustomerPhone);
        assertEquals(ClientStatus.Work, OrderManager.getInstance().getCurrentStatus());
        assertTrue(form.isFinishing());
    }
}
