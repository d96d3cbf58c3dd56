/*
 * Lists payment bills inside a dialog, each row showing bill and payee details and a cancel
 * button. Pressing cancel calls the server through ServerProxy behind a progress dialog. When the
 * server answers without an error, the optional onCancelBillAction runs and the dialog is
 * dismissed, whether or not the cancellation succeeded.
 */
package sedi.android.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.IAction;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.AlertMessage;
import sedi.driverclient.activities.payment_activity.PaymentBillInfoForMobile;

public class BillCanceledAdapter extends ArrayAdapter<PaymentBillInfoForMobile> {

	private PaymentBillInfoForMobile[] mBills;
	private Context mContext;
	private final Dialog mDialog;
	private IAction onCancelBillAction;

	public final static int LAYOUT = R.layout.listitem_bill_canceled;

	public BillCanceledAdapter(Dialog dialog, IAction onCancelBillAction, PaymentBillInfoForMobile[] bills) {
		super(dialog.getContext(), LAYOUT, bills);
		this.mContext = dialog.getContext();
		this.mDialog = dialog;
		this.mBills = bills;
		this.onCancelBillAction = onCancelBillAction;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final PaymentBillInfoForMobile bill = mBills[position];
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Holder holder;
		// New rows are inflated with a holder stored at index 0 of the tag, and recycled rows take
		// the holder back from there.
		if (rowView == null) {
			rowView = inflater.inflate(LAYOUT, parent, false);

			holder = new Holder();
			holder.tvBillDetain = (TextView) rowView.findViewById(R.id.tvBillDetain);
			holder.tvPayeeDetail = (TextView) rowView.findViewById(R.id.tvPayeeDetail);
			holder.btnCancel = (Button) rowView.findViewById(R.id.btnCancel);

			rowView.setTag(new Object[]{holder, bill});
		} else {
			Object[] holders = (Object[]) rowView.getTag();
			holder = (Holder) holders[0];
		}

		// The labels are in Russian, and the sum is formatted with two decimals in the default
		// locale; for example, 150.5 shows as 150.50.
		holder.tvBillDetain.setText(
				String.format("Система: %s. Сумма: %.2f", bill.getPaymentSystem(), bill.getPaymentSum()));

		holder.tvPayeeDetail.setText(
				String.format("Получатель: %s. Счет: %s", bill.getPayeeName(), bill.getPayeePurse()));


		// The listener is set on every bind, so a recycled row's button cancels the bill now
		// shown, not the one the row was created for.
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBill(bill.getPaymentBillId());
			}
		});
		return rowView;
	}

	private void cancelBill(final int paymentBillId) {
		ProgressDialogHelper.show(mContext);
		try {
			ServerProxy.GetInstance().CancelQiwiWalletBill(paymentBillId, new IRemoteCallback<Boolean>() {
				@Override
				public void Callback(Exception ex, Boolean result) throws Exception {
					// The progress dialog is hidden before the result is handled, on both the
					// error and the success path.
					ProgressDialogHelper.hide();

					if (ex != null) {
						AlertMessage.show(mContext, ex.getMessage());
					} else {
						// A false result shows a retry message but still falls through to the
						// callback and the dismissal.
						if (!result) {
							AlertMessage.show(mContext, "Отмена не удалась, повторите попытку позже");
						}
						if (onCancelBillAction != null) {
							onCancelBillAction.Action(null);
						}

						mDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class Holder {
		TextView tvBillDetain;
		TextView tvPayeeDetail;
		Button btnCancel;
	}
}
