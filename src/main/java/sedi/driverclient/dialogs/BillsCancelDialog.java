/*
 * Dialog that lists the payment bills passed to its constructor. Its rows come from
 * BillCanceledAdapter, which also receives the action set through setOnCancelPaymentListiner. The
 * adapter is created in show, so the action must be set before show for the rows to receive it.
 * The close button, bound by ButterKnife, dismisses the dialog.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.IAction;
import sedi.android.ui.adapters.BillCanceledAdapter;
import sedi.driverclient.activities.payment_activity.PaymentBillInfoForMobile;

public class BillsCancelDialog extends AppCompatDialog {

    public static final int LAYOUT = R.layout.dialog_bills_cancel;
    private IAction onCancelBillAction;
    private final PaymentBillInfoForMobile[] mPaymentBills;


    public BillsCancelDialog(Context context, PaymentBillInfoForMobile[] paymentBills) {
        super(context);

        // Stretches the dialog window to full screen width.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);

        mPaymentBills = paymentBills;
        setContentView(LAYOUT);
        ButterKnife.bind(this);
    }

    /**
     * Returns this so the call can be chained with show.
     */
    public BillsCancelDialog setOnCancelPaymentListiner(
            IAction cancelBillAction) {
        onCancelBillAction = cancelBillAction;
        return this;
    }

    @Override
    public void show() {
        super.show();
        ListView lvBills = (ListView) findViewById(R.id.lvBills);
        // A new adapter is built on every show, using whatever action is set at that moment.
        lvBills.setAdapter(new BillCanceledAdapter(this, onCancelBillAction,
                mPaymentBills));
    }

    @OnClick(R.id.btnClose)
    public void onCloseClick() {
        dismiss();
    }

}
