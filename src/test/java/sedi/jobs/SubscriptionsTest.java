package sedi.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.sedi.driver.blackcab.R;
import sedi.android.subscription.SubscriptionManager;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.subscription_activity.SubscriptionListActivity;
import stubs.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A rush and a preliminary subscription are made, the preliminary one changed, one deleted from the list. */
public class SubscriptionsTest extends ExchangeSteps {
    @Test
    public void subscriptionsAreCreatedChangedAndDeleted() throws Exception {
        signIn();
        Prefs.setValue("GEOCODER_URL", "http://127.0.0.1:" + StandInServers.webPort() + "/1.x/");
        openExchange();
        exchangeButton();
        menu(app.getString(R.string.YourSubscription));
        Activity list = next(SubscriptionListActivity.class);

        click(list.findViewById(R.id.btnSetRushSubs));
        Activity rush = next(null);
        type(rush.findViewById(R.id.etSearchRadius), "3");
        type(rush.findViewById(R.id.etSearchTime), "15");
        type(rush.findViewById(R.id.etMinimalCost), "200");
        if (!((CheckBox) rush.findViewById(R.id.cbEnableRushSubscription)).isChecked())
            click(rush.findViewById(R.id.cbEnableRushSubscription));
        click(rush.findViewById(R.id.btnSaveSubscription));
        yes();
        waitFor("the rush subscription at the server", () -> server.describe().matches("(?s).*driver 1 Rush on .* min cost 200 within 15 min\n.*"));

        Activity prelim = lateEveningPreliminary(list);
        assertEquals("\nTverskaya St 20\n", ((android.widget.EditText) prelim.findViewById(R.id.etAddressFrom)).getText().toString());
        type(prelim.findViewById(R.id.etRadiusFrom), "2");
        type(prelim.findViewById(R.id.etMinimalCost), "300");
        click(prelim.findViewById(R.id.btnSaveSubscription));
        yes();
        waitFor("the preliminary subscription at the server", () -> server.describe().contains("Preliminary on from \nTverskaya St 20\n"));
        assertTrue(server.describe().contains("min cost 300\n"));

        waitFor("both in the list", () -> SubscriptionManager.GetInstance().GetAllSubscription().size() == 2);
        ListView rows = (ListView) list.findViewById(R.id.lvSubList);
        int prelimRow = SubscriptionManager.GetInstance().GetAllSubscription().get(0).Type.name().equals("Preliminary") ? 0 : 1;
        click(rows.getAdapter().getView(prelimRow, null, rows));
        Activity change = next(null);
        assertEquals("300", ((android.widget.EditText) change.findViewById(R.id.etMinimalCost)).getText().toString());
        type(change.findViewById(R.id.etMinimalCost), "350");
        click(change.findViewById(R.id.btnSaveSubscription));
        yes();
        waitFor("the change at the server", () -> server.describe().contains("min cost 350\n"));
        assertFalse(server.describe().contains("min cost 300\n"));

        waitFor("the list drawn", () -> rows.getChildCount() == 2);
        View rushRow = rows.getChildAt(1 - prelimRow);
        assertTrue(rushRow.performLongClick());
        menu(app.getString(R.string.Delete));
        waitFor("the rush subscription deleted at the server", () -> !server.describe().contains("Rush"));
        waitFor("and from the list", () -> SubscriptionManager.GetInstance().GetAllSubscription().size() == 1);

        // a new preliminary subscription after the change: a fresh one, not the changed one again
        Activity second = lateEveningPreliminary(list);
        type(second.findViewById(R.id.etRadiusFrom), ".");
        type(second.findViewById(R.id.etMinimalCost), "400");
        click(second.findViewById(R.id.btnSaveSubscription));
        assertEquals(app.getString(R.string.msg_RadiusNotBuNull), toast());
        type(second.findViewById(R.id.etRadiusFrom), "2");
        click(second.findViewById(R.id.btnSaveSubscription)); // the default window is the same as the changed one's
        assertEquals(app.getString(R.string.msg_SubscriptionCrossingTime), toast());
        type(second.findViewById(R.id.etDateFrom), ((android.widget.EditText) second.findViewById(R.id.etDateTo)).getText().toString());
        type(second.findViewById(R.id.etTimeFrom), "00:30");
        type(second.findViewById(R.id.etTimeTo), "01:00");
        click(second.findViewById(R.id.btnSaveSubscription));
        yes();
        waitFor("the new subscription at the server", () -> server.describe().contains("min cost 400\n"));
        assertTrue(server.describe().contains("min cost 350\n"));
    }

    /**
     * Opens a new preliminary subscription late in the evening, so its default window runs past midnight,
     * and picks its From address, the second of the stand-in geocoder's answers.
     */
    private Activity lateEveningPreliminary(Activity list) throws Exception {
        DateTimeUtils.setCurrentMillisOffset(DateTime.now().withTime(23, 40, 0, 0).getMillis() - System.currentTimeMillis());
        click(list.findViewById(R.id.btnSetReservSubs));
        Activity prelim = next(null);
        type(prelim.findViewById(R.id.etAddressFrom), "tverskaya");
        click(prelim.findViewById(R.id.ibtnCheckFrom));
        ListView found = waitFor("the geocoder's answers", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) // the list shows under the progress dialog of the check
                if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null
                        && ((AlertDialog) d).getListView().getAdapter().getCount() == 2)
                    return ((AlertDialog) d).getListView();
            return null;
        });
        pick(found, 1);
        return prelim;
    }

    @After
    public void clockBack() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private Activity next(Class<? extends Activity> expected) throws Exception {
        Intent intent = waitFor("a new screen", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (expected != null)
            assertEquals(expected, type);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        run(500);
        return screen;
    }
}
