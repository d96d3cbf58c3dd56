package sedi.jobs;

import android.view.View;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;

import static org.junit.Assert.assertEquals;

/** Near the customer, the sliding menu offers an SMS to the customer, which the server sends. */
public class SmsToCustomerTest extends OrderJobTest {
    @Test
    public void smsIsOfferedAndSentNearTheCustomer() throws Exception {
        signIn();
        assignedOrder("Lenina 1", "Mira 5", 300);
        server.driverNearCustomer(1);
        answer(app.getString(R.string.WaitCustomerQuery), false);
        click(app.findViewById(R.id.btnMenu));
        View item = app.findViewById(R.id.menu_llOfferSendMessageToCustomer);
        assertEquals(View.VISIBLE, item.getVisibility());
        click(item);
        answer(app.getString(R.string.OfferSendMessageToCustomer), true);
        answer(app.getString(R.string.SendSmsSuccess), true);
    }
}
