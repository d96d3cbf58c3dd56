/*
 * Shows the driver's balance operations between two dates, filtered by operation type. onCreate
 * binds the views, builds the spinner labels and fills both date fields with today; tapping a date
 * field opens a date picker instead of the keyboard. The history button checks the range (start at
 * 00:00, finish at 23:59, at most 40 days, not reversed). getBalanceData then fetches payments off
 * the UI thread and shows them in the list through BalanceHistoryAdapter, or clears the list and
 * reports that nothing was found.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.http_server_client.HttpResponceParser;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.Server;
import sedi.android.http_server_client.tansfer_objects.Payment;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class BalanceHistoryActivity extends BaseActivity {

    private Context mContext;
    @Bind(R.id.sbh_spnrOperationType) Spinner spnrOperationType;
    @Bind(R.id.sbh_lvHistoryList) ListView lvHistoryList;
    @Bind(R.id.sbh_etFinishDate) EditText etFinishDate;
    @Bind(R.id.sbh_etStartDate) EditText etStartDate;

    /**
     * One listener instance serves both date fields and tells them apart by view id.
     */
    private EventListener eventListener = new EventListener();

    String[] mOperationType = null;
    /**
     * Parallel to mOperationType, because the spinner position indexes both arrays: position 0
     * (all operations) sends an empty filter, 1 sends "balancerefill" and 2 sends "chargeoff".
     * Changing the order of either array changes which filter a label sends.
     */
    String[] mOperationName = new String[]{"", "balancerefill","chargeoff"};

    @OnClick(R.id.sbh_btnGetHistory)
    public void getHistory() {
        getBalanceHistory();
    }

    @OnClick(R.id.sbh_btnClose)
    public void close() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_history);
        mContext = this;
        setTitleInfo();
        // Binding must come before the listener and adapter setup below, which use the bound
        // fields.
        ButterKnife.bind(this);

        // getString needs the activity's resources, which are available in onCreate; the label
        // order must match mOperationName.
        mOperationType = new String[] {
                getString(R.string.AllOperation),
                getString(R.string.WriteIn),
                getString(R.string.WriteOff)};

        etStartDate.setOnClickListener(eventListener);
        etFinishDate.setOnClickListener(eventListener);

        initDataInUi();
    }

    // ==============================
    // INIT DATA IN UI
    // ==============================
    private void initDataInUi() {

        // Today's date in the same dd.MM.yyyy pattern that getBalanceHistory parses, so an
        // untouched form queries only today.
        String nowDate = DateTime.now().toString("dd.MM.yyyy");
        etStartDate.setText(nowDate);
        etFinishDate.setText(nowDate);

        ArrayAdapter<String> adapterMenu = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, mOperationType);
        adapterMenu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrOperationType.setAdapter(adapterMenu);
    }

    public void setTitleInfo() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.ic_white_edit_property);
            actionBar.setTitle(getString(R.string.AccountHistory));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }
        return rc;
    }

    /**
     * Start is at 00:00 and finish at 23:59, so days D to D+39 span 39 days 23:59 and pass, while
     * D to D+40 span 40 days 23:59 and exceed the limit. The range therefore covers at most 40
     * calendar days.
     */
    private boolean validDateRange(DateTime dtStartDate, DateTime dtFinishDate) {

        // 3456000000 ms is 40 days. A reversed pair gives a negative span and fails the check.
        long maxDiapason = Long.parseLong("3456000000");
        long diapason = dtFinishDate.getMillis() - dtStartDate.getMillis();

        return diapason >= 0 && diapason <= maxDiapason;
    }

    public  void getBalanceHistory() {

        String strStartTime = etStartDate.getText().toString();

        if (TextUtils.isEmpty(strStartTime)) {
            AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
            return;
        }
        DateTime dtStartDate = DateTime.parse(strStartTime, DateTimeFormat.forPattern("dd.MM.yyyy"));

        if (dtStartDate != null) {
            // Setting the start to the beginning of its day, and the finish below to 23:59, makes
            // the finish day count as a whole day.
            dtStartDate = dtStartDate.withHourOfDay(0).withMinuteOfHour(0);
        } else {
            return;
        }

        // The start-text variable is reused to hold the finish field's text.
        strStartTime = etFinishDate.getText().toString();

        if (TextUtils.isEmpty(strStartTime)) {
            AlertMessage.show(mContext, R.string.IncorrectStartEndDate);
            return;
        }
        DateTime dtFinishDate = DateTime.parse(strStartTime, DateTimeFormat.forPattern("dd.MM.yyyy"));

        if (dtFinishDate != null) {
            dtFinishDate = dtFinishDate.withHourOfDay(23).withMinuteOfHour(59);
        } else {
            return;
        }

        boolean rc = validDateRange(dtStartDate, dtFinishDate);
        if (!rc) {
            // A finish before the start gets the incorrect-dates message; a forward range longer
            // than 40 days gets the maximum-range message.
            AlertMessage.show(mContext, dtFinishDate.isBefore(dtStartDate) ? R.string.IncorrectStartEndDate : R.string.MaxDayDiapason);
            return;
        }

        // Inside the background task, the spinner position selects the filter from mOperationName.
        getBalanceData(dtStartDate, dtFinishDate, spnrOperationType.getSelectedItemPosition());
    }

    private void getBalanceData(final DateTime dateFrom, final DateTime dateTo,
                                final int position) {

        try {
            // Shown here and hidden in the feedback callback, whether or not the action failed.
            ProgressDialogHelper.show(this);

            AsyncAction.run(new IFunc<Payment[]>() {
                @Override
                public Payment[] Func() throws Exception {

                    Server server = HttpServerManager.GetInstance().getPaymentHistory(
                            BalanceHistoryActivity.this,
                            dateFrom,
                            dateTo,
                            mOperationName[position]);
                    // A null server or a negative response yields an empty array, so the feedback
                    // shows "not found" rather than an error.
                    return (server != null && server.getServerResponce()) ? HttpResponceParser.parsePayments(server.getJsonString()) : new Payment[0];

                }
            }, new IActionFeedback<Payment[]>() {
                @Override
                public void FeedbackUiThread(Exception actionException, Payment[] result) throws Exception {

                    ProgressDialogHelper.hide();
                    if (actionException != null) {
                        ToastHelper.showShort(actionException.getMessage());
                        return;
                    }

                    // An empty result clears the previously shown list.
                    if (result.length == 0) {
                        lvHistoryList.setAdapter(null);
                        AlertMessage.show(mContext, getString(R.string.BalanceHistoryNotFound));
                    }  else {
                        BalanceHistoryAdapter adapter = new BalanceHistoryAdapter(mContext, result);
                        lvHistoryList.setAdapter(adapter);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Date fields use this listener so that a tap hides the soft keyboard and opens a date picker
     * that writes into the tapped EditText; other ids are ignored.
     */
    private class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.sbh_etStartDate:
                case R.id.sbh_etFinishDate:
                    hideKeyboard();
                    MessageBox.showDatePiker(mContext, (EditText) v);
                    break;

                default:
                    break;
            }
        }
    }
}
