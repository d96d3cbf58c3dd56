/*
 * Lets the driver accept a bourse order by choosing how many minutes until the car arrives. The
 * constructor copies the order id and external order type from BourseOrderInfo and registers eight
 * buttons, which onClick maps to 3, 5, 7, 10, 15, 20, 25 or 30 minutes. takeOrder sends an
 * external confirmation when the external type is non-empty and a general one otherwise, then
 * dismisses the dialog at once without waiting for the server. The results arrive in callbacks
 * that hide the shared progress dialog and either show the error or complete the confirmation.
 */
package sedi.driverclient.activities;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.driverclient.SeDiDriverClient;

public class TimeFilingCarDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * The context supplies the progress text; the id and external type are copied from the order
     * so the server callbacks, which run after dismiss, can still name it.
     */
    Context mContext;
    int mOrderId;
    String mExternalSystem;


    public TimeFilingCarDialog(Context context, BourseOrderInfo orderInfo) {
        super(context, R.style.NoTitleDialog);
        setContentView(R.layout.dialog_approximate_arrival_time);
        mContext = context;
        mExternalSystem = orderInfo.GetExternalOrderType();
        mOrderId = orderInfo.GetOrderId();
        initUiElements();
    }

    private void initUiElements() {
        findViewById(R.id.btnThree).setOnClickListener(this);
        findViewById(R.id.btnFive).setOnClickListener(this);
        findViewById(R.id.btnSeven).setOnClickListener(this);
        findViewById(R.id.btnTen).setOnClickListener(this);
        findViewById(R.id.btnFifteen).setOnClickListener(this);
        findViewById(R.id.btnTwenty).setOnClickListener(this);
        findViewById(R.id.btnTwentyFive).setOnClickListener(this);
        findViewById(R.id.btnThirty).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The value stays 0 only for an id outside the switch; the listener is registered only on
        // the eight buttons, so each click sends one of those eight values.
        int timeOfFilingCar = 0;

        switch (v.getId()) {
            case R.id.btnThree:
                timeOfFilingCar = 3;
                break;
            case R.id.btnFive:
                timeOfFilingCar = 5;
                break;
            case R.id.btnSeven:
                timeOfFilingCar = 7;
                break;
            case R.id.btnTen:
                timeOfFilingCar = 10;
                break;
            case R.id.btnFifteen:
                timeOfFilingCar = 15;
                break;
            case R.id.btnTwenty:
                timeOfFilingCar = 20;
                break;
            case R.id.btnTwentyFive:
                timeOfFilingCar = 25;
                break;
            case R.id.btnThirty:
                timeOfFilingCar = 30;
                break;
        }

        takeOrder(timeOfFilingCar);
    }

    private void takeOrder(int timeOfFilingCar) {
        // A null or empty external type takes the general path; any non-empty value is sent to
        // ConfirmExternalOrder as the system name.
        if (!TextUtils.isEmpty(mExternalSystem)) {
            takeExternalOrder(timeOfFilingCar);
        } else {
            takeGeneralOrder(timeOfFilingCar);
        }

        dismiss();
    }

    public void takeGeneralOrder(int timeFilingCar) {
        try {
            // The general path drops the order from BourseManager before asking the server, so it
            // leaves the local list even if confirmation then fails; the external path removes it
            // only on success.
            BourseManager.getInstance().removeOrder(mOrderId, false);
            ProgressDialogHelper.Show(mContext.getString(R.string.SendQuery));
            ServerProxy.GetInstance().ConfirmOrder(mOrderId, timeFilingCar, new IRemoteCallback<OrderConfirmationResultInfo>() {
                @Override
                public void Callback(Exception exception, OrderConfirmationResultInfo result) throws Exception {
                    ProgressDialogHelper.Hide();
                    try {
                        if (exception != null)
                            MessageBox.show(exception.getMessage(), null);
                        else {
                            // On success the result and order id go to SeDiDriverClient, which
                            // handles the rest of the confirmation; any exception thrown there is
                            // reported as a toast.
                            SeDiDriverClient.Instance.confirmOrderResult(result, mOrderId);
                        }
                    } catch (Exception ex) {
                        ToastHelper.showError(258, ex);
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(259, e.getMessage());
        }
    }

    public void takeExternalOrder(int timeFilingCar) {
        ProgressDialogHelper.Show();
        try {
            ServerProxy.GetInstance().ConfirmExternalOrder(
                    mOrderId,
                    mExternalSystem,
                    timeFilingCar,
                    new IRemoteCallback<OrderConfirmationResultInfo>() {
                        @Override
                        public void Callback(Exception exception, OrderConfirmationResultInfo result) throws Exception {
                            ProgressDialogHelper.Hide();
                            if (exception != null)
                                MessageBox.show(exception.getMessage(), null);
                            else {
                                BourseManager.getInstance().removeOrder(mOrderId, true);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
