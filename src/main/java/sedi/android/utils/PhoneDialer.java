package sedi.android.utils;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

/**
 * Singleton that remembers the last dialled number, order id and call start time.
 * removeLastNumberFromHistory uses them to report the call and delete its call-log entry.
 */
public class PhoneDialer {
    private String mPhoneNumber = null;
    private int mOrderId = -1;
    private DateTime mCallStartTime = null;
    private DateTime mCallEndTime = null;
    private Intent mIntent;
    private static PhoneDialer sInstance = new PhoneDialer();

    private PhoneDialer() {
    }

    public static PhoneDialer GetInstance() {
        return sInstance;
    }

    public void callToOrderCustomer(int itemId) {
        // The id is stored even when the order is not found. In that case the previous number is
        // kept.
        mOrderId = itemId;
        MobileOrderInfo currentOrder = OrderManager.getInstance().getOrderById(itemId);
        if (currentOrder == null)
            return;
        mPhoneNumber = currentOrder.CustomerPhone;
        // Without a SIM card the number is shown in a dialog instead of being dialled.
        if (Application.getInstance().haveSimCard()) {
            call(mPhoneNumber);
        } else {
            showPhoneNumber(mPhoneNumber);
        }
    }

    public void callToOrderDispatcher(int itemId) {
        mOrderId = itemId;
        MobileOrderInfo currentOrder = OrderManager.getInstance().getOrderById(itemId);
        if (currentOrder == null)
            return;
        mPhoneNumber = currentOrder.DispatcherPhone;
        if (Application.getInstance().haveSimCard()) {
            call(mPhoneNumber);
        } else {
            showPhoneNumber(mPhoneNumber);
        }
    }

    public void callToDriverDispatcher(int itemId) {
        mOrderId = itemId;
        MobileOrderInfo currentOrder = OrderManager.getInstance().getOrderById(itemId);
        if (currentOrder == null)
            return;
        mPhoneNumber = currentOrder.DriverDispatcherPhone;
        if (Application.getInstance().haveSimCard()) {
            call(mPhoneNumber);
        } else {
            showPhoneNumber(mPhoneNumber);
        }
    }

    /**
     * Leaves mPhoneNumber and mOrderId unchanged.
     */
    public void callToNumber(String phone) {
        if (Application.getInstance().haveSimCard()) {
            call(phone);
        } else {
            showPhoneNumber(phone);
        }
    }

    public void removeLastNumberFromHistory() {
        // Acts only after call() has set a start time and a number is tracked.
        if (mPhoneNumber != null && mCallStartTime != null) {
            try {
                // End time is the moment this runs, not when the call actually ended.
                mCallEndTime = DateTime.now();

                String[] numbersArray = new String[1];
                numbersArray[0] = mPhoneNumber;

                // Newest call-log entry for the tracked number comes first because of the DATE
                // DESC order.
                Cursor cur = SeDiDriverClient.Instance.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        null, CallLog.Calls.NUMBER + " = ? ", numbersArray, CallLog.Calls.DATE + " DESC");

                // With no matching entry, nothing is reported or deleted, but the tracked state is
                // still cleared below.
                if (cur.moveToFirst()) {
                    // History contains the last call
                    String duration = cur.getString(cur.getColumnIndex("duration")); // Call duration
                    ServerProxy.GetInstance().SaveEventDurationCallDriverToCustomer(new IRemoteCallback() {
                        @Override
                        public void Callback(Exception ex, Object result) throws Exception {
                            if (ex != null) {
                                LogUtil.log(2, ex.getMessage());
                            }
                        }
                    }, mPhoneNumber, Integer.parseInt(duration), mOrderId, mCallStartTime, mCallEndTime);

                    // Remove History Record by Id
                    int idOfRowToDelete = cur.getInt(cur.getColumnIndex("_id"));
                    SeDiDriverClient.Instance.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = ? ", new String[]{String.valueOf(idOfRowToDelete)});
                }

                // Clear old information
                mPhoneNumber = null;
                mCallEndTime = null;
                mCallStartTime = null;
                mOrderId = -1;
            } catch (Exception ex) {
                ToastHelper.showError(145, ex);
            }
        }
    }

    private void call(String phone) {
        // Numbers shorter than three characters are silently ignored.
        if (phone.length() >= 3) {
            try {
                mIntent = new Intent(Intent.ACTION_CALL);
                mIntent.setData(Uri.parse("tel:" + phone));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Start time is set before the dial activity launches, so it remains set even if
                // the launch throws.
                mCallStartTime = DateTime.now();
                SeDiDriverClient.Instance.startActivity(mIntent);
            } catch (Exception e) {
                ToastHelper.showError(144, e);
            }
        }
    }

    private void showPhoneNumber(final String phone) {
        // Posted to the main thread so callers may run on any thread.
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(AppContext.getInstance().getString(R.string.CallToNumber_) + phone, null);
            }
        });
    }
}
