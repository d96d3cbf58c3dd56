/*
 * Lets the driver choose a date range and order statuses, then lists the matching past orders.
 * Both date fields start at today and open a date picker when tapped. Get History first checks the
 * range in validDateRange. getDriverHistory then builds the status filter and fetches the history
 * off the UI thread while a progress dialog shows, and setHistory parses the reply into
 * HistoryOrder rows for the list view. The filter string is shared state: it is rebuilt on the UI
 * thread before the request starts and read by the background call.
 */
package sedi.driverclient.activities.order_history_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import sedi.android.ui.MessageBox;
import sedi.android.ui.MultiSelectionSpinner;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class OrderHistoryActivity extends BaseActivity implements View.OnClickListener {

    private EditText etStartDate;
    private EditText etFinishDate;
    private MultiSelectionSpinner spnrStatuses;
    private Button btnGetHistory;
    private Button btnClose;
    // Index-aligned with mOrderTypeDesc
    private String[] mOrderType = { "All", "WaitExecute", "WaitTaxi", "InWay", "NearCustomer",
            "Execute", "DoneOk", "DoneFail", "Cancelled", "DoneNoClient",
            "DriverWaitCustomer", "WaitComplete" };
    /**
     * These are the texts shown by the status spinner, so a selected spinner index also picks the
     * matching name in mOrderType.
     */
    private String[] mOrderTypeDesc = { "Все", "Ожидает выполнения", "Ожидание выезда", "В пути", "На месте", "Выполнение",
            "Завершен успешно", "Провален", "Отменен", "Неявка клиента", "Ожидание заказчика", "На модерации" };
    /**
     * Comma-separated status names sent with the request; it stays empty when no name is added.
     */
    private String mSelectedTypeString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        updateTitleInfo(R.drawable.ic_white_edit_property, R.string.OrderHistory);
        initUiElements();
    }

    private void initUiElements() {
        etStartDate = (EditText) findViewById(R.id.etStartDate);
        etStartDate.setOnClickListener(this);
        etStartDate.setText(DateTime.now().toString("dd.MM.yyyy"));

        etFinishDate = (EditText) findViewById(R.id.etEndDate);
        etFinishDate.setOnClickListener(this);
        etFinishDate.setText(DateTime.now().toString("dd.MM.yyyy"));

        spnrStatuses = (MultiSelectionSpinner) findViewById(R.id.spnrStatuses);
        spnrStatuses.setItems(mOrderTypeDesc);

        btnGetHistory = (Button) findViewById(R.id.btnGetHistory);
        btnGetHistory.setOnClickListener(this);

        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                this.finish();
                break;
            case R.id.etStartDate:
            case R.id.etEndDate:
                // Both date fields share one picker call, which receives the tapped field so it
                // can fill it.
                MessageBox.showDatePiker(this,(EditText)v);
                break;
            case R.id.btnGetHistory:
                if(validDateRange()){
                    getDriverHistory();
                }
                break;
        }
    }

    private boolean validDateRange() {
        boolean isValid = false;
        // A field with fewer than 10 characters cannot hold a full dd.MM.yyyy date, so the range
        // is refused before any parsing.
        if (etStartDate.getText().length() >= 10 && etFinishDate.getText().length() >= 10) {

            DateTime dtStart = DateTime.parse(etStartDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy"));
            if (dtStart == null) {
                ToastHelper.ShowError(305, "null");
            } else {
                // The range runs from 00:00 on the start day to 23:59 on the finish day. With the
                // same date in both fields, the range spans 23 hours 59 minutes and passes.
                dtStart = dtStart.withHourOfDay(0).withMinuteOfHour(0);
                DateTime dtFinish = DateTime.parse(etFinishDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy"));
                if (dtFinish == null) {
                    ToastHelper.ShowError(306, "null");
                } else {
                    dtFinish = dtFinish.withHourOfDay(23).withMinuteOfHour(59);
                    try {
                        // 40 days × 86,400,000 ms. Example: 01.03 to 09.04 spans 39 days 23:59 and
                        // passes, while 01.03 to 10.04 spans 40 days 23:59 and is rejected, so the
                        // range holds at most 40 calendar days inclusive. A finish before the start
                        // is refused.
                        long milis = Long.parseLong("3456000000"); // 40 дней
                        if (dtFinish.isBefore(dtStart)) {
                            MessageBox.show(getString(R.string.IncorrectStartEndDate), null);
                        } else if (dtFinish.getMillis() - dtStart.getMillis() > milis) {
                            MessageBox.show(getString(R.string.MaxDayDiapason), null);
                        } else {
                            isValid = true;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            MessageBox.show(getString(R.string.IncorrectStartEndDate), null);
        }
        return isValid;
    }

    private void getDriverHistory() {
        // Parses the same texts with the same day bounds as validDateRange, so the two must change
        // together. It is only called after that check succeeds.
        final DateTime dtStart = DateTime.parse(etStartDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy")).withHourOfDay(0).withMinuteOfHour(0);
        final DateTime dtFinish = DateTime.parse(etFinishDate.getText().toString(), DateTimeFormat.forPattern("dd.MM.yyyy")).withHourOfDay(23).withMinuteOfHour(59);
        mSelectedTypeString = "";
        if (spnrStatuses.getSelectedIndicies().size() > 0) {
            for (Integer selectedIndex : spnrStatuses.getSelectedIndicies()) {
                // Reaching index 0 (All) ends the loop, so All adds no name and drops any names
                // that would follow it. Otherwise names are joined with commas; for example,
                // indexes 1 and 6 give "WaitExecute,DoneOk".
                if (selectedIndex == 0) {
                    break;
                }
                mSelectedTypeString += mSelectedTypeString.length() > 0 ? "," : "";
                mSelectedTypeString += mOrderType[selectedIndex];
            }
        }
        // The dialog is hidden at the start of the feedback callback, whatever the outcome.
        ProgressDialogHelper.Show();
        AsyncAction.run(
            new IFunc<Server>() {
                @Override
                public Server Func() throws Exception {
                    return HttpServerManager.GetInstance()
                            .getOrdersHistory(
                                    OrderHistoryActivity.this, dtStart, dtFinish, mSelectedTypeString);
                }
            },
            new IActionFeedback<Server>() {
                @Override
                public void FeedbackUiThread(Exception actionException, Server result) throws Exception {
                    ProgressDialogHelper.Hide();
                    // The history is shown only when the call threw no exception and the server
                    // response is positive. Any other outcome logs the result's error code and
                    // leaves the list unchanged.
                    if (actionException == null && result.getServerResponce()) {
                        setHistory(result);
                        return;
                    }
                    LogUtil.log(2, result.getErrorCode());
                }
            }
        );
    }

    private void setHistory(Server result) {
        // A null parse result keeps whatever list is already shown. Otherwise ArrayAdapter shows
        // each order through HistoryOrder.toString in the one-line item layout.
        QueryList<HistoryOrder> orderHistory = HttpResponceParser.parseOrderHistory(result.getJsonString());
        if (orderHistory != null) {
            ArrayAdapter<HistoryOrder> arrayAdapter = new ArrayAdapter<HistoryOrder>(this, android.R.layout.simple_list_item_1, orderHistory);
            ListView lv = (ListView) findViewById(R.id.lvHistory);
            lv.setAdapter(arrayAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home item closes the screen just as the Close button does; every
            // other item goes to the base class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
