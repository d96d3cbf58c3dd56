/*
 * Lets a driver top up a balance. On start it fetches payment systems from the server, keeps only
 * the enabled ones and shows them in a spinner, preselecting the one last chosen. Each spinner
 * selection updates the shared mSelectedSystem, remembers its id, refreshes the fee label and
 * shows the phone field only for the QIWI wallet system. The pay button validates the sum, then
 * routes by system id to one of three flows: a QIWI bill through ServerProxy, a QIWI wallet
 * request that may first show existing bills, or a server bill that can open a payment URL. Server
 * work runs through AsyncAction or a remote callback, with a progress dialog shown before each
 * call and hidden first in each result handler.
 */
package sedi.driverclient.activities.payment_activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.http_server_client.HttpResponceParser;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.Server;
import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.dialogs.BillsCancelDialog;

public class NewPaymentActivity extends BaseActivity
{

    @Bind(R.id.etSum)
    EditText etSum;
    @Bind(R.id.etPhone)
    EditText etPhone;
    @Bind(R.id.spnrPaySystem)
    Spinner spnrSystem;
    @Bind(R.id.tvSystemPercent)
    TextView tvPercent;
    @Bind(R.id.llPhone)
    LinearLayout llPhone;

    /**
     * Set to this activity in onCreate so the anonymous listeners can pass it to dialogs and
     * server calls.
     */
    private Context mContext;

    /**
     * Enabled payment systems in the same order as the spinner labels, so a spinner position is
     * also an index here; stays null until the server list arrives.
     */
    private QueryList<PaymentSystem> mSysytems;

    /**
     * Null until the spinner reports a selection; makePayment refuses to pay while it is null.
     */
    private PaymentSystem mSelectedSystem;

    /**
     * makePayment and the phone field toggle both compare these ids ignoring case.
     */
    private final String QIWI = "qiwi";
    private final String QIWI_WALLET = "qiwiwallet";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Widens the window to the full screen width, which matters when the activity is shown
        // with a dialog-style window.
        WindowManager.LayoutParams LayoutParameters = getWindow().getAttributes();
        LayoutParameters.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(LayoutParameters);

        setContentView(R.layout.activity_new_payment);
        // Must follow setContentView, since binding looks the views up in that layout, and must
        // precede init, which uses spnrSystem.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
           this.setFinishOnTouchOutside(false); //do not cancel activity on touch outside
        // The listener is attached before the list is loaded so that the selection made when the
        // adapter is set also reaches it.
        init();
        updateSystems();
    }

    private void init(){
        spnrSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Relies on getSpinnerList having built one label per item of mSysytems, in the
                // same order.
                mSelectedSystem = mSysytems.get(position);
                // Read back by updateSpinner to restore this choice the next time the screen
                // opens.
                Prefs.setValue("LAST_PAY_SYSTEM", mSelectedSystem.getPaymentSystem().getID());
                updatePaymentPecent();
                // Only the QIWI wallet flow reads the phone field, so the other systems hide it.
                showPhoneLayout(mSelectedSystem.getPaymentSystem().getID().equalsIgnoreCase(QIWI_WALLET));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * The fee goes through String.valueOf before BigDecimal so the decimal text is used rather
     * than the exact binary double. For example, 0.29 gives 29 this way, while its binary value
     * 0.28999… would give 28 after truncation.
     */
    private void updatePaymentPecent(){
        // Employee is a fraction shown as a whole percent. For example, 0.035 shows as 3, because
        // the value is truncated rather than rounded.
        tvPercent.setText(String.format(getString(R.string.PaymentPercentForfmat), mSelectedSystem.getPaymentSystem().getName(),new BigDecimal(String.valueOf(mSelectedSystem.getEmployee())).movePointRight(2).intValue()));
    }

    /**
     * Loads the systems off the UI thread. Any failure or empty reply shows a message whose OK
     * closes the activity, since there is nothing to pay with.
     */
    private void updateSystems()
    {
        ProgressDialogHelper.show(mContext, getString(R.string.WaitingServerResponce),false);

        AsyncAction.run(new IFunc<PaymentSystem[]>()
        {
            @Override
            public PaymentSystem[] Func() throws Exception
            {

                return HttpServerManager.GetInstance().getPaymentSystems(mContext);
            }
        }, new IActionFeedback<PaymentSystem[]>()
        {
            @Override
            public void FeedbackUiThread(Exception actionException, PaymentSystem[] result) throws Exception
            {
                ProgressDialogHelper.hide();
                if (actionException != null)
                {
                    AlertMessage.show(mContext, actionException.getMessage(), null, false, new UserChoiseListener(){
                        @Override
                        public void OnOkClick()
                        {
                            super.OnOkClick();
                            finish();
                        }
                    },R.string.Ok);
                    return;
                }
                // An empty reply means no systems at all. A reply whose systems are all disabled
                // passes this check and reaches updateSpinner as an empty list.
                if (result == null || result.length <= 0)
                {
                    AlertMessage.show(mContext, getString(R.string.msg_EmptyServerRespnce), null, false, new UserChoiseListener(){
                        @Override
                        public void OnOkClick()
                        {
                            finish();
                        }
                    },R.string.Ok);
                    return;
                }
                // The filtered list replaces the full one, so disabled systems never reach the
                // spinner or the selection listener.
                mSysytems = new QueryList<PaymentSystem>(result);
                mSysytems = mSysytems.Where(new IWhere<PaymentSystem>()
                {
                    @Override
                    public boolean Condition(PaymentSystem item)
                    {
                        return item.isEnabled();
                    }
                });
                updateSpinner();
            }
        });
    }

    /**
     * Rebuilds the adapter from mSysytems, then restores the saved selection by comparing ids
     * ignoring case. If no id matches, the spinner keeps its default first item.
     */
    private void updateSpinner()
    {
        if (mSysytems == null || mSysytems.size() <= 0)
        {
            spnrSystem.setAdapter(null);
        }
        QueryList<String> spnrList = getSpinnerList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item,
                spnrList);
        spnrSystem.setAdapter(adapter);
        String selected  = Prefs.getString("LAST_PAY_SYSTEM");
        // Stops at the first match, so with duplicate ids the earlier position wins.
        for (int i = 0; i < mSysytems.size(); i++){
            // the stored value is the payment system id
            String id = mSysytems.get(i).getPaymentSystem().getID();
            if (id != null && id.equalsIgnoreCase(selected)){
                spnrSystem.setSelection(i);
                break;
            }
        }
    }

    /**
     * The generated view binder also wires this click and calls the method on each debounced tap.
     */
    @OnClick(R.id.btnPay)
    public void makePayment(){
        String s = etSum.getText().toString();
        if (TextUtils.isEmpty(s)){
            AlertMessage.show(mContext, R.string.input_payment_sum, R.string.Error);
            etSum.requestFocus();
            return;
        }
        // Unparseable text such as "abc" leaves this at 0.0, so it fails the next check with the
        // incorrect-sum message instead of throwing.
        Double i = 0.0;
        try {
            i = Double.valueOf(s);
        }
        catch (NumberFormatException e){
            ;
        }
        // Sums below 1 are rejected: "0.5" stops here, while "1" passes.
        if (i < 1.0){
            AlertMessage.show(mContext, R.string.msg_IncorrectPaymentSum, R.string.Error);
            etSum.requestFocus();
            return;
        }

        if (mSelectedSystem == null){
            AlertMessage.show(mContext, R.string.msg_IncorrectPaymentSystem);
            return;
        }

        // The id, not the display name, picks the flow, and both QIWI ids are matched ignoring
        // case.
        final String systemName = mSelectedSystem.getPaymentSystem().getID();
        if (systemName.equalsIgnoreCase(QIWI)) {
            paymentWithQiwiMagazin(i);
        }
        else if (systemName.equalsIgnoreCase(QIWI_WALLET)){
            paymentWithQiwiWallet(i);
        }
        else {
            // Only this flow drops the fraction: 150.75 is billed as 150, while the QIWI flows
            // keep the double.
            paymentWithOtherSystem(i.intValue(), systemName);
        }
    }

    /**
     * Asks the server for a bill. The reply's success flag and message decide the error text, and
     * a bill URL in its JSON decides whether the driver is offered to open it.
     */
    private void paymentWithOtherSystem(final int sum, final String systemName)
    {
        ProgressDialogHelper.show(mContext);
        AsyncAction.run(new IFunc<Server>()
        {
            @Override
            public Server Func() throws Exception {


                Server bill = HttpServerManager.GetInstance().bill(mContext, systemName, String.valueOf(sum));
                return bill;
            }
        }, new IActionFeedback<Server>()
        {
            @Override
            public void FeedbackUiThread(Exception actionException, Server result) throws Exception
            {
                ProgressDialogHelper.hide();
                if (actionException != null){
                    AlertMessage.show(mContext, actionException.getMessage());
                    return;
                }
                if (result == null){
                    AlertMessage.show(mContext, R.string.msg_EmptyServerRespnce);
                    return;
                }
                // A reply can arrive without an exception yet still report failure; its server
                // message is then shown as is.
                if (result.getServerResponce() == false){
                    AlertMessage.show(mContext, result.getServerResponceMessage());
                    return;
                }
                final String url = HttpResponceParser.parseBillUrl(result.getJsonString());
                // Without a URL the success message is shown and the activity stays open. With a
                // URL, Yes opens it in a viewer app and No only closes the screen.
                if (TextUtils.isEmpty(url)){
                    String msg = String.format(getString(R.string.BillSuccesWithoutUrl), sum, systemName);
                    AlertMessage.show(mContext, msg);
                }
                else {
                    String msg = String.format(getString(R.string.BillSuccesWithUrl), sum, systemName);
                    AlertMessage.show(mContext, msg, null, true, new UserChoiseListener(){
                        @Override
                        public void OnOkClick()
                        {
                            super.OnOkClick();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onCancelClick()
                        {
                            super.onCancelClick();
                            finish();
                        }
                    },R.string.Yes, R.string.No);
                }
            }
        });
    }

    /**
     * Issues a QIWI bill for the sum. On error the message is shown and the screen stays open for
     * another try; on success a toast is shown and the activity closes.
     */
    private void paymentWithQiwiMagazin(final double sum)
    {
        ProgressDialogHelper.show(mContext);
        AsyncAction.run(new IFunc<Object>()
        {
            @Override
            public Object Func() throws Exception
            {
                ServerProxy.GetInstance().IssueQiwiBill(sum);
                return null;
            }
        }, new IActionFeedback<Object>()
        {
            @Override
            public void FeedbackUiThread(Exception actionException, Object result) throws Exception
            {
                ProgressDialogHelper.hide();
                if (actionException != null)
                {
                    MessageBox.show(actionException.getMessage(), R.string.Error);
                } else
                {
                    ToastHelper.showShort(getString(R.string.SetBillSuccess));
                    finish();
                }
            }
        });
    }

    /**
     * Requests the wallet details for this sum and payer phone. The phone is saved first, so
     * showPhoneLayout offers it next time even if the request fails.
     */
    private void paymentWithQiwiWallet(final double sum){
        try
        {
            final String phoneFrom = etPhone.getText().toString();
            if (TextUtils.isEmpty(phoneFrom)) {
                AlertMessage.show(this, R.string.MsgEmptyPhoneError);
                etPhone.requestFocus();
                return;
            }
            Prefs.setValue("QIWI_WALLET_PAYMENT_PHONE", phoneFrom);

            ProgressDialogHelper.show(mContext);
            // The callback receives either an error or the payee phone, the allowed payer phones
            // and any existing bills.
            ServerProxy.GetInstance().GetQiwiPhoneForPaymentNew(new IRemoteCallback<QiwiWalletDetailedPaymentInfo>()
            {
                @Override
                public void Callback(Exception ex, QiwiWalletDetailedPaymentInfo result) throws Exception
                {
                    try{
                        ProgressDialogHelper.hide();
                        if (ex != null){
                            AlertMessage.show(mContext, ex.getMessage(), getString(R.string.Error));
                            return;
                        }
                        // Needs both a payee phone and at least one payer phone, as checked by
                        // hasPhoneToSendPayment.
                        if (!(result != null && result.hasPhoneToSendPayment()))
                        {
                            AlertMessage.show(mContext, "На данный момент этот способ пополнения баланса недоступен. Попробуйте позже или выберите другой способ пополнения счета.");
                            return;
                        }

                        // With existing bills, the driver first handles them in BillsCancelDialog
                        // and no payment details are shown.
                        if (result.hasExistingBills()){
                            BillsCancelDialog dialog = new BillsCancelDialog(mContext, result.ExistingBills);
                            dialog.setOnCancelPaymentListiner(new IAction(){
                                @Override
                                public void Action(Object param)
                                {
                                    // After the dialog's cancel action, the same request is sent
                                    // again with the same sum; it then reports the bills anew or
                                    // returns the payment details.
                                    paymentWithQiwiWallet(sum);
                                }
                            });
                            dialog.show();
                        }
                        else {
                            // Keeps the last 10 characters of the payee phone for the clipboard. A
                            // 12-character number drops its first 2, while the message below shows
                            // the full number.
                            int length = result.PhoneToSendPayment.length();
                            int qiwiPhoneLength = 10; // last 10 digits of the phone
                            String trimToSend = result.PhoneToSendPayment.substring(length - qiwiPhoneLength, length);
                            Application.copyToClipboard(mContext, trimToSend);

                            ToastHelper.showLong(AppContext.getInstance().getString(R.string.msg_CopyQiwiWalletNumber));

                            // Each payer phone is followed by a space, so ["A","B"] becomes "A B
                            // ".
                            String phonesFrom = "";
                            for (String s : result.PhonesToPayFrom)
                            {
                                phonesFrom += s + " ";
                            }
                            String msg = String.format(getString(R.string.QiwiPaymentResponceFormat),
                                    result.PhoneToSendPayment, phonesFrom);

                            AlertMessage.show(mContext, msg, null, false, new UserChoiseListener()
                            {
                                @Override
                                public void OnOkClick()
                                {
                                    super.OnOkClick();
                                    finish();
                                }
                            }, R.string.Ok);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, sum, phoneFrom);
        } catch (Exception e)
        {
            LogUtil.log(2, e.getMessage());
        }
    }

    /**
     * Refills etPhone each time a system is selected, preferring the phone saved by the last
     * wallet payment and falling back to the driver's first phone. Edits not yet sent are
     * replaced.
     */
    private void showPhoneLayout(boolean visible){
        llPhone.setVisibility(visible ? View.VISIBLE : View.GONE);
        String qiwiPhone = Prefs.getString("QIWI_WALLET_PAYMENT_PHONE");
        if (TextUtils.isEmpty(qiwiPhone))
            qiwiPhone = Driver.getInstance().getFirstPhone();
        etPhone.setText(qiwiPhone);
    }

    /**
     * Builds one formatted label per system in mSysytems order; the selection listener depends on
     * that order to map positions back to systems.
     */
    public QueryList<String> getSpinnerList()
    {
        QueryList<String> spnrList = new QueryList<String>();
        for (PaymentSystem paymentSystem : mSysytems)
        {
            spnrList.add(paymentSystem.getFormattedName(mContext));
        }
        return spnrList;
    }
}
