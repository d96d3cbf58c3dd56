/*
 * Shows a dialog where the driver enters a percentage offer for a bourse order and sends it to the
 * server after a confirmation. The set button parses the text into m_userCost and opens a yes/no
 * MessageBox. On yes, SetOfferPercent checks the range and either calls ServerProxy.MakeOrderOffer
 * or shows the criteria message, after which the optional action runs. A successful server reply
 * marks the order in BourseManager as staked.
 */
package sedi.driverclient;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.IAction;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.BourseManager;

public class OfferPercentForm extends ChoiceDialog{
	/**
	 * Lowest accepted percentage for this order; it is also inserted into the rejection message.
	 */
	int m_minCost;
	int m_orderId;

	int m_userCost;

	Context m_ctx;

	public OfferPercentForm(Context ctx, int orderID, int minimumCost
			, IAction action){
		super(ctx, R.style.TitleDialog);
		m_ctx = ctx;
		setDialogTitle(R.string.InputNewRate);
		setDialogView(R.layout.dialog_borsecostform);
		m_orderId = orderID;
		m_minCost = minimumCost;

		// Показываем клавиатуру, когда поле ввода получает фокус
		final EditText etCost = (EditText) findViewById(R.id.bourseCostEdit);
		etCost.setText("");
		etCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(
						   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		TextView tvOrderIdCaption = (TextView)findViewById(R.id.OrderIDCaption);
		tvOrderIdCaption.setText(SeDiDriverClient.Instance.getString(R.string.SetOfferPersent));
        tvOrderIdCaption.setTextSize(ThemeSelector.GetTextSize());
		TextView tvMinPercent = (TextView)findViewById(R.id.bcf_tvMessage);
		tvMinPercent.setVisibility(View.GONE);

		CheckBox auction_notification = (CheckBox) findViewById(R.id.auction_notification);
		auction_notification.setVisibility(View.GONE);
		
		Button setButton = (Button) findViewById(R.id.SetCostButton);
		if (setButton != null) {
			setButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Non-numeric input sets m_userCost to 0,
						// so it fails the range check in SetOfferPercent.
						m_userCost = Integer.valueOf(etCost.getEditableText().toString());
					} catch (NumberFormatException e) {
						m_userCost = 0;
						e.printStackTrace();
					}
					
					MessageBox.show(
							m_ctx, SeDiDriverClient.Instance.getString(R.string.msg_SetPercentToOrder), null, new UserChoiseListener(){
					    	 @Override
					    	 public void OnOkClick() {
					    		 super.OnOkClick();
					    		 SetOfferPercent();
					    		 // The action runs after every confirmation, whether the value was
					    		 // sent or rejected by the range check.
					    		 if (action != null) 
						    			action.Action(null);
					    	 }
						 
					    	 @Override
					    	 public void onCancelClick() {
					    		 super.onCancelClick();
					    	 }
					     }, true, new int[] { R.string.Yes, R.string.No });

				}
			});
		}
	}

	private void SetOfferPercent(){
		try {
			// Accepts values from 1 to 99 that are not below the minimum. Example with m_minCost
			// 15: input 20 is sent, 10 or 100 shows the criteria dialog formatted with 15, and
			// non-numeric input (stored as 0) is rejected too.
			if (m_userCost > 0 && m_userCost < 100 && m_minCost <= m_userCost) {
				ServerProxy.GetInstance().MakeOrderOffer(new IRemoteCallback() {
					@Override
					public void Callback(Exception ex, Object result)
							throws Exception {
						// The reply arrives asynchronously. An error becomes a toast with code
						// 170; success shows a toast and flags the order that BourseManager holds
						// under m_orderId.
						if (ex != null)
							ToastHelper.showError(170, ex);
						else {
							ToastHelper.showShort(AppContext.getInstance().getString(
                                    R.string.RateAccepted));
							// Отмечаем, что по заказу сделана ставка
							BourseManager.getInstance().getOrderById(m_orderId).SetStakedGreenOrder(true);
						}
					}
				}, this.m_orderId, this.m_userCost);
				// The dialog closes right after the request is sent, before any reply, so the
				// outcome appears only as a toast.
				close();
			} else {
				String msg = String.format(AppContext.getInstance().getString(
						R.string.RateCriteriaFormat), m_minCost);
				AlertDialog.Builder dlgBldr = new AlertDialog.Builder(m_ctx)
						.setMessage(msg);
				dlgBldr.create().show();
				}
		} catch(Exception e){
			// Any exception while sending, or while building the criteria dialog, ends in the
			// generic wrong-rate toast.
			ShowErrorToast();
		}
	}

	public void ShowErrorToast() {
		ToastHelper.showShort(SeDiDriverClient.Instance.getString(R.string.msg_WrongBourseRate));
	}

	@Override
	public void Show(){
		// The width is set after super.Show so that the displayed window stretches to the full
		// screen width.
		super.Show();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}
}
