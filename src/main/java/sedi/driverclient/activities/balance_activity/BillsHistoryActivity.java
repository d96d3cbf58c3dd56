/*
 * Lets the driver pick a date range and lists the bills the server returns for it. onCreate binds
 * the views through ButterKnife, sets up the action bar and fills both date fields with today;
 * tapping a date field opens a date picker on it. The fetch button parses both fields, checks the
 * range, then runs the server request in the background and hands the outcome to a feedback
 * callback that hides the progress dialog and either shows an alert or fills the list.
 */
package sedi.driverclient.activities.balance_activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.adapters.BillsHistoryAdapter;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class BillsHistoryActivity extends BaseActivity {
    /**
     * Package-private rather than private because the generated binder assigns these fields
     * directly.
     */
    @Bind(R.id.etDateFrom)
    EditText etDateFrom;

    @Bind(R.id.etDateTo)
    EditText etDateTo;

    @Bind(R.id.lvBills)
    ListView lvBills;

    @OnClick(R.id.btnGetBills)
    void getBillsAction(){
        getBills();
    }

    @OnClick(R.id.btnClose)
    void close(){ finish(); };

    EventListener eventListiner = new EventListener();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_history);
        // Binding must come before init, which uses the bound date fields.
        ButterKnife.bind(this);

        setTitleInfo();
        init();
    }

    private void init(){
        // Both fields start at today in the dd.MM.yyyy pattern that getBills parses, so an
        // unchanged screen asks for today's bills only.
        etDateFrom.setText(DateTime.now().toString("dd.MM.yyyy"));
        etDateFrom.setOnClickListener(eventListiner);

        etDateTo.setText(DateTime.now().toString("dd.MM.yyyy"));
        etDateTo.setOnClickListener(eventListiner);
    }

    private void setTitleInfo(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.ic_white_edit_property);
            actionBar.setTitle(getString(R.string.BillsHistory));
        }
    }

    public void getBills()
    {
        // The start is set to 00:00 and the end to 23:59 of their days, so equal dates still cover
        // one whole day; text not in dd.MM.yyyy makes DateTime.parse throw before any request.
        DateTime dateFrom = DateTime.parse(etDateFrom.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy"))
                .withHourOfDay(0).withMinuteOfHour(0);

        DateTime dateTo =  DateTime.parse(etDateTo.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy"))
                .withHourOfDay(23).withMinuteOfHour(59);

        if (!checkDateValid(dateFrom, dateTo)) return;

        AsyncAction.run(new IFunc<Bills[]>() {
            @Override
            public Bills[] Func() throws Exception {
                ProgressDialogHelper.show(BillsHistoryActivity.this);
                return HttpServerManager.GetInstance().getBills(BillsHistoryActivity.this, dateFrom, dateTo);
            }
        }, new IActionFeedback<Bills[]>() {
            @Override
            public void FeedbackUiThread(Exception actionException, Bills[] result) throws Exception {
                ProgressDialogHelper.hide();

                if (actionException != null)
                    AlertMessage.show(BillsHistoryActivity.this, actionException.getMessage());
                else {
                    // A null result without an exception counts as a bad server response.
                    if (result == null)
                        AlertMessage.show(BillsHistoryActivity.this, R.string.ServerResponceError);
                    else {
                        if (result.length == 0)
                            AlertMessage.show(BillsHistoryActivity.this, getString(R.string.BillsNotFound));

                        // The adapter is set even for an empty array, replacing any list from an
                        // earlier search.
                        lvBills.setAdapter(new BillsHistoryAdapter(BillsHistoryActivity.this, result));
                    }
                }
            }
        });
    }

    private boolean checkDateValid(DateTime dateFrom, DateTime dateTo){
        boolean result = false;
        // Start after end is reported first and sends focus back to the start field.
        if (dateFrom.getMillis() > dateTo.getMillis()) {
            AlertMessage.show(this, R.string.IncorrectStartEndDate);
            etDateFrom.requestFocus();
        } else {
            //40 days
            long maxRange = Long.parseLong("3456000000");
            // The limit is 40 days of 86,400,000 ms each; from 1 Jan 00:00, an end of 9 Feb 23:59
            // spans 39 days 23:59 and passes, while 10 Feb 23:59 exceeds it, so at most 40
            // calendar days can be requested.
            if (Math.abs(dateTo.getMillis() - dateFrom.getMillis()) > maxRange) {
                AlertMessage.show(this, R.string.MaxDayDiapason);
            } else
                result = true;
        }
        return result;
    }

    private class EventListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.etDateFrom:
                case R.id.etDateTo:
                    // The tapped field itself is handed to the picker, so one listener serves both
                    // fields.
                    MessageBox.showDatePiker(BillsHistoryActivity.this, (EditText) v);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
 }
