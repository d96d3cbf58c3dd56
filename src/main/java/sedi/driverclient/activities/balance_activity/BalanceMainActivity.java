/*
 * Shows the driver's account balance and routes six buttons to payment actions: issuing a bill,
 * balance and bill histories, closing, and calling or mailing payment support. onCreate loads the
 * layout, looks up the views and fills the balance text once, then attaches one shared click
 * handler and asks the driver service for payment-support data. The call and mail actions read the
 * manager's phone, mail address and work time from Prefs when clicked, so they use whatever values
 * are stored at that moment. A call outside the stored work time becomes an offer to send mail
 * instead.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.objects.Driver;
import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.PhoneDialer;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.payment_activity.NewPaymentActivity;
import sedi.driverclient.services.DriverService;

public class BalanceMainActivity extends BaseActivity {

	private TextView tvBalanceCaption;
	private TextView tvBalanceInfo;
	private TextView tvBalanceMessage;

	private Button btnMakeOutBill;
	private Button btnGetHistory;
	private Button btnClose;
	private Button btnCall;
	private Button btnSendMessge;
    private Button btnBillsHistory;

	/**
	 * One listener instance serves all six buttons and tells them apart by view id in onClick.
	 */
	private EventHandler eventHandler = new EventHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_main);

        updateTitleInfoWithBack(R.drawable.ic_white_money_bag, R.string.AccountBalance);

		// Views must be looked up before setHandlers attaches listeners to them, or the button
		// fields would still be null.
		initUiElements();
		setHandlers();

		DriverService.getInstance().updatePaymentSupportData(BalanceMainActivity.this);
	}

	private void initUiElements() {
		tvBalanceCaption = (TextView) findViewById(R.id.sbi_tvBalanceCaption);
		tvBalanceInfo = (TextView) findViewById(R.id.sbi_tvBalanceInfo);
		// The balance text is computed only here; nothing in this class updates it while the
		// screen stays open.
		tvBalanceInfo.setText(getBalansInfoString());
		tvBalanceMessage = (TextView) findViewById(R.id.tvBalanceMessage);
		btnMakeOutBill = (Button) findViewById(R.id.sbi_btnMakeOutBill);
		btnGetHistory = (Button) findViewById(R.id.sbi_btnGetHistory);
		btnClose = (Button) findViewById(R.id.sbi_btnClose);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnSendMessge = (Button) findViewById(R.id.btnSendMessage);
        btnBillsHistory = (Button) findViewById(R.id.btnBillsHistory);
	}

	private void setHandlers() {
		btnMakeOutBill.setOnClickListener(eventHandler);
		btnGetHistory.setOnClickListener(eventHandler);
		btnClose.setOnClickListener(eventHandler);
		btnCall.setOnClickListener(eventHandler);
		btnSendMessge.setOnClickListener(eventHandler);
        btnBillsHistory.setOnClickListener(eventHandler);
	}

	private void sendMailMessage() {
		// The address comes from Prefs and is passed as a one-element EXTRA_EMAIL array; the
		// chooser lets the driver pick the mail app each time.
		String mail = Prefs.getString("PAYMENT_MANAGER_MAIL");
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.setData(Uri.parse("mailto:"));
		mailIntent.setType("text/plain");
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mail });
		mailIntent = Intent.createChooser(mailIntent, this.getString(R.string.SelectApp));
		startActivity(mailIntent);
	}

	private void callToPaymentSupport() {
		String time = Prefs.getString("PAYMENT_MANAGER_WORK_TIME");

		// Only the first two parts of the split are used, so "09:00-21:00" yields inTime 09:00 and
		// outTime 21:00 of today.
		String[] workTime = time.split("-");
		// Until the support contacts arrive the work time is empty, and 08:00-24:00 holds.
		if (workTime.length < 2)
			workTime = new String[] { "08:00", "24:00" };

		// Calls are allowed only within the work time of the current day, e.g. "09:00-21:00". At
		// 08:30, or at 21:00:01, the mail dialog is offered instead.
		DateTime inTime = atTimeToday(workTime[0]);
		DateTime outTime = atTimeToday(workTime[1]);
		DateTime nowTime = DateTime.now();

		if (nowTime.isAfter(outTime) || nowTime.isBefore(inTime))
		{
			MessageBox.show(getString(R.string.msg_TimeOffError, workTime[0], workTime[1]), null, new UserChoiseListener() {
				@Override
				public void OnOkClick() {
					super.OnOkClick();

					sendMailMessage();
				}
			},
		    true,
		    new int[]{ R.string.SendMessage, R.string.Cancel });

			return;
		}

		// Reached only inside the work time; the number is read from Prefs at click time.
		String phone = Prefs.getString("PAYMENT_MANAGER_PHONE");
		PhoneDialer.GetInstance().callToNumber(phone);
	}

	/** "HH:mm" as a moment of the current day; "24:00" is its end. */
	private static DateTime atTimeToday(String time) {
		// Hours and minutes are added to today's midnight, so " 09:30" gives 09:30 today; text
		// without ':' or with non-digits throws here and is not caught in this method.
		String[] hoursMinutes = time.trim().split(":");
		return DateTime.now().withTimeAtStartOfDay().plusHours(Integer.parseInt(hoursMinutes[0]))
				.plusMinutes(Integer.parseInt(hoursMinutes[1]));
	}

	public String getBalansInfoString() {
		String messge = "";
		// Without the application instance the text stays empty.
		if (SeDiDriverClient.Instance == null) return messge;

		double accBalance = Driver.getInstance().getBalance();
		double creditBalance = Driver.getInstance().getCredit();
		// The format gets three numbers, total first: a balance of 100 and a credit of 50 give
		// 150, 100, 50.
		messge = String.format(getString(R.string.BalanceInfoFormat), accBalance + creditBalance, accBalance,
				creditBalance);
		return messge;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home arrow closes this screen like the Close button.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class EventHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.sbi_btnMakeOutBill) {
				startNewActivity(NewPaymentActivity.class);
			}
			else if (v.getId() == R.id.sbi_btnGetHistory) {
				startNewActivity(BalanceHistoryActivity.class);
			}
			else if (v.getId() == R.id.sbi_btnClose) {
				finish();
			} else if (v.getId() == R.id.btnCall) {
				callToPaymentSupport();
			} else if (v.getId() == R.id.btnSendMessage) {
				sendMailMessage();
			} else if(v.getId() == R.id.btnBillsHistory) {
                startNewActivity(BillsHistoryActivity.class);
            }
		}
	}
}
