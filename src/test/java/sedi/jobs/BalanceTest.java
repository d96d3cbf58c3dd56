package sedi.jobs;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.android.objects.Driver;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.balance_activity.BalanceHistoryActivity;
import sedi.driverclient.activities.balance_activity.BalanceMainActivity;
import sedi.driverclient.activities.balance_activity.BillsHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance and credit from the server, balance history for a date range and type, bills with the pay link. */
public class BalanceTest extends AppTestBase {
    @Test
    public void balanceHistoryAndBillsFromTheSlidingMenu() throws Exception {
        signIn();
        server.setBalance(1, 150, 50);
        int bill = server.issueBill(1, 300, "bankcard");
        waitFor("the balance", () -> Driver.getInstance().getCredit() == 50);

        click(app.findViewById(R.id.menu_llQiwiBill));
        BalanceMainActivity main = StartedScreens.next(BalanceMainActivity.class);
        String info = ((TextView) main.findViewById(R.id.sbi_tvBalanceInfo)).getText().toString();
        assertEquals(String.format(main.getString(R.string.BalanceInfoFormat), 200.0, 150.0, 50.0), info);
        waitFor("the payment support contacts", () -> "+70000000020".equals(Prefs.getString("PAYMENT_MANAGER_PHONE")));
        // at 22:00, outside the support's work time 09:00-21:00, no call is placed and mail is offered
        DateTimeUtils.setCurrentMillisOffset(DateTime.now().withTime(22, 0, 0, 0).getMillis() - System.currentTimeMillis());
        click(main.findViewById(R.id.btnCall));
        OrderJobTest.answer(main.getString(R.string.msg_TimeOffError, "09:00", "21:00"), false);
        DateTimeUtils.setCurrentMillisSystem();

        click(main.findViewById(R.id.sbi_btnGetHistory));
        BalanceHistoryActivity history = StartedScreens.next(BalanceHistoryActivity.class);
        ListView payments = (ListView) history.findViewById(R.id.sbh_lvHistoryList);
        type(history.findViewById(R.id.sbh_etStartDate), DateTime.now().minusDays(40).toString("dd.MM.yyyy"));
        click(history.findViewById(R.id.sbh_btnGetHistory));
        waitFor("the range refused", () -> onScreen().contains(history.getString(R.string.MaxDayDiapason)));
        click(dialog().findViewById(android.R.id.button1));
        assertNull(payments.getAdapter());
        // a start after the finish is refused before any request
        type(history.findViewById(R.id.sbh_etStartDate), DateTime.now().plusDays(1).toString("dd.MM.yyyy"));
        click(history.findViewById(R.id.sbh_btnGetHistory));
        waitFor("the reversed range refused", () -> onScreen().contains(history.getString(R.string.IncorrectStartEndDate)));
        click(dialog().findViewById(android.R.id.button1));

        type(history.findViewById(R.id.sbh_etStartDate), DateTime.now().minusDays(39).toString("dd.MM.yyyy"));
        click(history.findViewById(R.id.sbh_btnGetHistory));
        waitFor("the refill listed", () -> payments.getAdapter() != null && payments.getAdapter().getCount() == 1);
        ((android.widget.Spinner) history.findViewById(R.id.sbh_spnrOperationType)).setSelection(2);
        click(history.findViewById(R.id.sbh_btnGetHistory));
        waitFor("no charge-off", () -> onScreen().contains(history.getString(R.string.BalanceHistoryNotFound)));
        assertNull(payments.getAdapter()); // the refill is no longer listed

        click(main.findViewById(R.id.btnBillsHistory));
        BillsHistoryActivity bills = StartedScreens.next(BillsHistoryActivity.class);
        ListView list = (ListView) bills.findViewById(R.id.lvBills);
        click(bills.findViewById(R.id.btnGetBills));
        waitFor("the bill listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.btnPay));
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertTrue(pay.getDataString(), pay.getDataString().endsWith("/pay?bill=" + bill));
    }

    @After
    public void clockBack() {
        DateTimeUtils.setCurrentMillisSystem();
    }
}
