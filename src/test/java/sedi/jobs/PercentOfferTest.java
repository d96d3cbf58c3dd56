package sedi.jobs;

import android.app.Dialog;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.android.utils.BourseManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A percent offer on a green exchange order; the form refuses a percent below the minimum. */
public class PercentOfferTest extends ExchangeSteps {
    @Test
    public void percentBelowTheMinimumIsRefusedAndAnAllowedOneReachesTheServer() throws Exception {
        signIn();
        int order = server.createOrder("Tverskaya St 1", "Gorky Park", 500);
        server.putOnExchange(order, 10);
        openExchange();

        offer(order, "5");
        waitFor("the range message", () -> onScreen().contains(String.format(app.getString(R.string.RateCriteriaFormat), 10)));
        yes();
        assertFalse(server.describe().contains("offered"));

        // "15" answered No, then an empty field confirmed: refused, the earlier percent is not sent
        tapRow(order);
        click(dialogWith(R.id.btnOFI_OfferPercent).findViewById(R.id.btnOFI_OfferPercent));
        Dialog form = dialogWith(R.id.bourseCostEdit);
        type(form.findViewById(R.id.bourseCostEdit), "15");
        click(form.findViewById(R.id.SetCostButton));
        OrderJobTest.answer(app.getString(R.string.msg_SetPercentToOrder), false);
        type(form.findViewById(R.id.bourseCostEdit), "");
        click(form.findViewById(R.id.SetCostButton));
        yes();
        waitFor("the range message", () -> onScreen().contains(String.format(app.getString(R.string.RateCriteriaFormat), 10)));
        yes();
        assertFalse(server.describe().contains("offered"));

        offer(order, "15");
        waitFor("the offer at the server", () -> server.describe().contains("order " + order + " Tverskaya St 1 -> Gorky Park 500 SearchOnExchange driver 0 exchange offered 15%"));
        waitFor("the order marked as staked", () -> BourseManager.getInstance().getOrderById(order).IsStakedGreenOrder());
        assertTrue(app.getString(R.string.RateAccepted).equals(toast()));
    }

    private void offer(int order, String percent) throws Exception {
        tapRow(order);
        click(dialogWith(R.id.btnOFI_OfferPercent).findViewById(R.id.btnOFI_OfferPercent));
        Dialog form = dialogWith(R.id.bourseCostEdit);
        type(form.findViewById(R.id.bourseCostEdit), percent);
        click(form.findViewById(R.id.SetCostButton));
        yes();
    }
}
