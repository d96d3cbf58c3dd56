package sedi.jobs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.sedi.driver.blackcab.R;
import sedi.android.utils.BourseManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exchange page lists, sorts, hides and shows the server's orders; one is taken, one leaves. */
public class ExchangeTest extends ExchangeSteps {
    @Test
    public void exchangeOrdersAreListedSortedHiddenTakenAndRemoved() throws Exception {
        server.setArrivalTimeNeeded(true);
        signIn();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7575);
        here.setLongitude(37.6132);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        run(21000); // the app reads its position with the next GPS report

        int near = server.createOrder("Tverskaya St 1", "Gorky Park", 700);
        Thread.sleep(1100);
        int far = server.createOrder("Kursky Station", "Sheremetyevo Airport", 1500);
        Thread.sleep(1100);
        int middle = server.createOrder("Arbat St 10", "Leningradsky Station", 300);
        for (int id : new int[]{near, far, middle})
            server.putOnExchange(id);
        openExchange();
        waitFor("three orders on the exchange page", () -> list().getAdapter().getCount() == 3);
        View row = list().getAdapter().getView(0, null, list()); // the time badge reads on the row
        int badge = ColorUtils.compositeColors(((GradientDrawable) row.findViewById(R.id.boli_llDateTime).getBackground()).getColor().getDefaultColor(),
                ((ColorDrawable) row.findViewById(R.id.boli_rlBackground).getBackground()).getColor());
        assertTrue(ColorUtils.calculateContrast(((TextView) row.findViewById(R.id.boli_tvDateOrTime)).getCurrentTextColor(), badge) > 4.5);
        TextView notice = row.findViewById(R.id.tvBourseNotify); // so does the bet notice, at night too
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(contrastOn(notice, row.findViewById(R.id.boli_rlBackground)) > 4.5);

        sortBy(R.string.AtCost);
        assertArrayEquals(new int[]{far, near, middle}, listedIds());
        sortBy(R.string.AtTime);
        assertArrayEquals(new int[]{near, far, middle}, listedIds());
        sortBy(R.string.AtDistance);
        assertArrayEquals(new int[]{near, middle, far}, listedIds());
        sortBy(R.string.AtTurn);
        assertArrayEquals(new int[]{middle, far, near}, listedIds());

        exchangeButton();
        menu(app.getString(R.string.HideList));
        yes();
        waitFor("the list hidden", () -> BourseManager.getInstance().GetAllOrders(false).length == 3);
        exchangeButton();
        menu(app.getString(R.string.ShowHidden));
        waitFor("the list shown again", () -> BourseManager.getInstance().GetAllOrders(true).length == 3);

        tapRow(near);
        Dialog form = dialogWith(R.id.btnOFI_Take);
        TextView caption = form.findViewById(R.id.tvOFI_orderIdCaption); // the form's captions read on what shows behind them
        assertTrue(contrastOn(caption, form.findViewById(R.id.newOrderForm)) > 4.5);
        click(form.findViewById(R.id.btnOFI_Take));
        click(dialogWith(R.id.btnTen).findViewById(R.id.btnTen));
        // the driver stands by the pickup, so the next GPS report may already bring them near the customer
        waitFor("the server to give the order to the driver", () -> server.describe().matches("(?s).*order " + near + " Tverskaya St 1 -> Gorky Park 700 (InWay|NearCustomer) driver 1\\b.*"));
        waitFor("the taken order to leave the list", () -> !listed(near));

        server.cancelOrder(far);
        waitFor("the cancelled order to leave the list", () -> !listed(far));
        assertEquals(1, BourseManager.getInstance().GetAllOrders().length);
    }

    /** The text's contrast on what shows behind it: its own background, else the container's. */
    private static double contrastOn(TextView text, View container) {
        ColorDrawable behind = (ColorDrawable) (text.getBackground() != null ? text.getBackground() : container.getBackground());
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), behind.getColor());
    }

    private void sortBy(int item) throws Exception {
        exchangeButton();
        menu(app.getString(R.string.Sort));
        menu(app.getString(item));
        run(300);
    }
}
