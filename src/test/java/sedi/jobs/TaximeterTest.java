package sedi.jobs;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.consts.ClientStatus;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.MainViewManager;
import sedi.driverclient.TaximeterForm;
import sedi.driverclient.activities.order_payment_activity.OrderComplteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The taximeter for an order, from the main screen's taximeter button to the order's completion. */
public class TaximeterTest extends AppTestBase {
    private static long fixes;

    /** A GPS fix at the place, reported by the location manager; the wall clock moves on by the minutes given first. */
    static void gps(double lat, double lon, int minutesLater) {
        DateTimeUtils.setCurrentMillisOffset(DateTimeUtils.currentTimeMillis() - System.currentTimeMillis() + minutesLater * 60000L);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setSpeed(10);
        fix.setTime(DateTimeUtils.currentTimeMillis());
        fix.setElapsedRealtimeNanos(++fixes * 5_000_000_000L);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        run(100);
    }

    /** Lets the taximeter's 2-second tick take the last fix. */
    static void tick() {
        long until = System.currentTimeMillis() + 2600;
        while (System.currentTimeMillis() < until)
            run(100);
    }

    static String text(TaximeterForm form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void meterFollowsTheGpsTrackAndItsCostCompletesTheOrder() throws Exception {
        signIn();
        gps(55.7575, 37.6132, 0);
        int order = server.createOrder("Tverskaya St 1", "Arbat St 10", 50);
        server.assignOrder(order, 1, null);
        waitFor("the order", () -> OrderManager.getInstance().getCurrentOrderId() == order);

        click(app.findViewById(R.id.llTaximeter));
        TaximeterForm form = MainViewManager.GetInstance().GetTaximeterForm();
        waitFor("the taximeter form", form::isShowing);
        click(form.findViewById(R.id.btnStart));
        waitFor("the tariff", TaximeterService2::isWorkingNow);

        // the client boards: status Work through the form's status button
        click(form.findViewById(R.id.btnDriverStatus));
        pick((ListView) dialogWith(R.id.StatesListView).findViewById(R.id.StatesListView), 1);
        waitFor("status Work", () -> app.getDriverStatus() == ClientStatus.Work);
        tick();
        for (int minute = 1; minute <= 4; minute++) {
            gps(55.7575 + 0.01 * minute, 37.6132, 1);
            tick();
        }
        int driven = Integer.parseInt(text(form, R.id.tvTotalCost));
        // 100 minimal + about 4 min * 5 + 4.4 km * 15
        assertTrue(onScreen(), driven >= 180 && driven <= 200);
        assertTrue(text(form, R.id.tvWay), text(form, R.id.tvWay).matches("4[.,]4\\d .*"));
        assertTrue(text(form, R.id.tvTimeInWay), text(form, R.id.tvTimeInWay).startsWith("4 "));
        assertTrue(text(form, R.id.tvSpeed), text(form, R.id.tvSpeed).startsWith("36 "));

        // waiting three minutes standing: 5 a minute
        click(form.findViewById(R.id.btnClientWaiting));
        for (int minute = 1; minute <= 3; minute++) {
            gps(55.7975, 37.6132 + 0.00001 * minute, 1);
            tick();
        }
        click(form.findViewById(R.id.btnClientWaiting));
        int waited = Integer.parseInt(text(form, R.id.tvTotalCost));
        assertTrue(driven + " then " + waited, waited >= driven + 14 && waited <= driven + 16);

        // near the route's last point the app asks whether to look for the next order; not yet
        gps(55.7515, 37.5960, 0);
        OrderJobTest.answer(app.getString(R.string.TakeOrderAfterCurrent), false);

        // completion takes the taximeter's cost, not the order's 50
        click(form.findViewById(R.id.btnDriverStatus));
        pick((ListView) dialogWith(R.id.StatesListView).findViewById(R.id.StatesListView), 1);
        Intent complete = waitFor("order completion", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(OrderComplteActivity.class.getName()) ? next : null;
        });
        assertEquals((int) TaximeterService2.GetCost(), complete.getIntExtra("COST", 0));
        assertTrue(complete.getIntExtra("COST", 0) >= waited);

        // the completion stopped the taximeter with the order still current: a restart reads it back stopped
        tick();
        run(500);
        TaximeterService2.Load();
        assertEquals(2, TaximeterService2.GetTaximeterState());
        int stopped = (int) TaximeterService2.GetCost();
        gps(55.7475, 37.5960, 1);
        tick();
        assertEquals(stopped, (int) TaximeterService2.GetCost());
    }
}
