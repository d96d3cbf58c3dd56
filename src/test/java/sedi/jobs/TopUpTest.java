package sedi.jobs;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.sedi.driver.blackcab.R;
import sedi.AppTestBase;
import sedi.driverclient.activities.balance_activity.BalanceMainActivity;
import sedi.driverclient.activities.payment_activity.NewPaymentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Top up through a Qiwi bill, the Qiwi wallet (with two open bills the driver cancels one first) and another
 * system's bill.
 */
public class TopUpTest extends AppTestBase {
    private NewPaymentActivity pay(BalanceMainActivity main, int system, String sum) throws Exception {
        click(main.findViewById(R.id.sbi_btnMakeOutBill));
        NewPaymentActivity pay = StartedScreens.next(NewPaymentActivity.class);
        Spinner systems = (Spinner) pay.findViewById(R.id.spnrPaySystem);
        waitFor("the payment systems", () -> systems.getAdapter() != null);
        assertEquals("the enabled ones", 3, systems.getAdapter().getCount());
        systems.setSelection(system);
        run(100);
        type(pay.findViewById(R.id.etSum), sum);
        click(pay.findViewById(R.id.btnPay));
        return pay;
    }

    @Test
    public void qiwiBillQiwiWalletAndBankCard() throws Exception {
        signIn();
        click(app.findViewById(R.id.menu_llQiwiBill));
        BalanceMainActivity main = StartedScreens.next(BalanceMainActivity.class);

        NewPaymentActivity pay = pay(main, 0, "0.5");
        waitFor("the sum refused", () -> onScreen().contains(pay.getString(R.string.msg_IncorrectPaymentSum)));
        click(dialog().findViewById(android.R.id.button1));
        pay.finish();

        pay(main, 0, "100");
        waitFor("the Qiwi bill issued", () -> onScreen().contains("Bill 1 for 100.00 is issued to " + PHONE));
        click(dialog().findViewById(android.R.id.button1));

        server.issueBill(1, 200, "qiwi");
        NewPaymentActivity wallet = pay(main, 1, "50");
        Dialog cancel = dialogWith(R.id.lvBills);
        ListView bills = (ListView) cancel.findViewById(R.id.lvBills);
        click(bills.getAdapter().getView(0, null, bills).findViewById(R.id.btnCancel));
        waitFor("the wallet to pay to", () -> onScreen().contains(
                String.format(wallet.getString(R.string.QiwiPaymentResponceFormat), "+70000000020", PHONE + " ")));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0000000020", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(dialog().findViewById(android.R.id.button1));
        assertTrue(wallet.isFinishing());

        pay(main, 2, "99.9");
        waitFor("the bank card bill", () -> onScreen().contains(String.format(main.getString(R.string.BillSuccesWithUrl), 99, "bankcard")));
        click(dialog().findViewById(android.R.id.button1));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/pay?bill=3"));
    }
}
