package sedi.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.consts.ClientStatus;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.MainViewManager;
import sedi.configuration.Prefs;
import sedi.driverclient.TaximeterForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sedi.jobs.TaximeterTest.gps;
import static sedi.jobs.TaximeterTest.text;
import static sedi.jobs.TaximeterTest.tick;

/** The taximeter without an order: the forced-taximeter question, then the server's rent tariff metered
 * (its district from the server), stopped and reset. */
public class TaximeterWithoutOrderTest extends AppTestBase {

    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((TextView) view).getText()))
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void runWithoutOrderMetersTheRentTariffUntilReset() throws Exception {
        server.setTariff("MinimalCostRent|500|MoneyUnit|1|Hours/MainCost|5|Min/MainCost|7|Km|1-In|Geozone", true,
                "Rent: 500 an hour, then 5/min; 7/km in the centre");
        signIn();
        Prefs.setValue("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG", true);
        gps(55.7575, 37.6132, 0);

        click(app.findViewById(R.id.llTaximeter));
        TaximeterForm form = MainViewManager.GetInstance().GetTaximeterForm();
        click(form.findViewById(R.id.btnStart));
        click(waitFor("the question", () -> button(dialog().getWindow().getDecorView(), app.getString(R.string.Run))));
        waitFor("the rent tariff", TaximeterService2::isWorkingNow);
        waitFor("status Busy", () -> app.getDriverStatus() == ClientStatus.Busy);
        tick();

        for (int step = 1; step <= 3; step++) {
            gps(55.7575 + 0.01 * step, 37.6132, 30);
            tick();
        }
        // 500 for the first hour, 30 more minutes at 5, and 7 for the 1.1 km inside district 1 (the centre)
        int cost = Integer.parseInt(text(form, R.id.tvTotalCost));
        assertTrue(onScreen(), cost >= 656 && cost <= 661);

        click(form.findViewById(R.id.btnResetStop));
        assertEquals(app.getString(R.string.Reset), text(form, R.id.btnResetStop));
        gps(55.8, 37.6132, 30);
        tick();
        assertEquals(String.valueOf(cost), text(form, R.id.tvTotalCost));

        click(form.findViewById(R.id.btnResetStop));
        waitFor("status Free", () -> app.getDriverStatus() == ClientStatus.Free);
        run(500);
        assertEquals("0", text(form, R.id.tvTotalCost));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnStart).getVisibility());
    }
}
