/*
 * Edits one rush subscription. It is either new or, when the intent carries a positive "id" extra,
 * one taken from SubscriptionManager. onCreate loads the subscription, and initUiElements wires
 * the fields and spinner and fills them in edit mode. The save button runs validation, a
 * confirmation dialog, then a background server call. The same subscription object is shared
 * across these steps: the spinner writes SourceSystem into it on each choice, and
 * sendSubscriptionOnServer copies the remaining form values just before sending.
 */
package sedi.driverclient.activities.subscription_activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Locale;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.ServerConnection;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.subscription.DriverSubscriptionForOrderSourceSystem;
import sedi.android.subscription.DriverSubscriptionForOrderType;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.web_help_screen.WebHelpManager;

/**
 * Активити для отображения быстрой подписки
 */
public class SubscriptionRushActivity extends BaseActivity {
	/** контекст активити */
	private Context mContext;
	/** подключение */
	private ServerConnection connection;
	/**
	 * Form inputs for the subscription's numeric fields; their text is parsed only when saving.
	 */
	private EditText etIncludeKm;
	private EditText etMinuteCost;
	private EditText etMinimalCost;
	private EditText etNextKmCost;
	private EditText etRadius;
	private EditText etSearchTime;
	private Spinner snSubscriptionSystem;
	private CheckBox cbEnableSubscription;
    private CheckBox cbOwnerGroupOnly;
	/**
	 * Zero means a new subscription; a positive value is the id from the intent and switches the
	 * screen to edit mode.
	 */
	private int mSubscriptionId = 0;
	/** подписка для редактирования */
	private MobileDriverSubscriptionForOrder mSubscription =
			new MobileDriverSubscriptionForOrder();
	/** список доступных систем заказов */
	String[] orderSourceSystem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rush_subscription);
		updateBackButton(true);
		updateTitleInfoWithBack(R.drawable.ic_timer, R.string.CreateRushSubs);
		mContext = SubscriptionRushActivity.this;
		// Label order must match the ordinals of DriverSubscriptionForOrderSourceSystem, because
		// the spinner position is mapped to the enum by ordinal in both directions.
		orderSourceSystem = new String[] {
				AppContext.getInstance().getString(R.string.AllSystem),
				AppContext.getInstance().getString(R.string.OnlySedi),
				AppContext.getInstance().getString(R.string.OnlyYandex)
		};

		try {
			connection = SeDiDriverClient.Instance.getConnection();
			mSubscriptionId = getIntent().getIntExtra("id", 0);
			// With no extra, the default 0 keeps the freshly constructed subscription.
			if (mSubscriptionId > 0)
				mSubscription = SubscriptionManager.GetInstance()
						.GetSubscriptionById(mSubscriptionId);

			initUiElements();
		} catch (Exception err) {
			// A failure while loading the subscription or building the form shows error 344 and
			// leaves the screen as far as it got.
			ToastHelper.ShowError(344, err.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_subscription, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_subscription_help:
				WebHelpManager.GetHelpSubscription(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** Первоначальная инициализация дашборда */
	private void initUiElements() {
		try {
			ArrayAdapter<String> spravSectorArrayAdapter = new ArrayAdapter<String>(
					SubscriptionRushActivity.this,
					android.R.layout.simple_spinner_item, orderSourceSystem);
			spravSectorArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.etRadius = (EditText) findViewById(R.id.etSearchRadius);
			this.etSearchTime = (EditText) findViewById(R.id.etSearchTime);
			this.etMinuteCost = (EditText) findViewById(R.id.etMinuteCost);
			this.etMinimalCost = (EditText) findViewById(R.id.etMinimalCost);
			this.etIncludeKm = (EditText) findViewById(R.id.etIncludeKm);
			this.etNextKmCost = (EditText) findViewById(R.id.etNextKmCost);
			this.cbEnableSubscription = (CheckBox) findViewById(R.id.cbEnableRushSubscription);
            this.cbOwnerGroupOnly = (CheckBox)findViewById(R.id.sn_cbOwnerGroupOnly);
			this.snSubscriptionSystem = (Spinner)findViewById(R.id.snSubscriptionSystem);
			this.snSubscriptionSystem.setAdapter(spravSectorArrayAdapter);
			this.snSubscriptionSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Maps the spinner position to the enum constant with the same ordinal, so
					// position 1 picks the constant at ordinal 1. A position with no matching
					// constant leaves SourceSystem unchanged.
					for (DriverSubscriptionForOrderSourceSystem item : DriverSubscriptionForOrderSourceSystem.values()){
						if (item.ordinal() == pos){
							mSubscription.SourceSystem = item;
							break;
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			});

			Button btnSaveSubscription = (Button) findViewById(R.id.btnSaveSubscription);
			// Save goes through saveSubscription, which validates and asks for confirmation before
			// anything reaches the server.
			btnSaveSubscription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveSubscription();
				}
			});

		} catch (Exception e) {
			ToastHelper.ShowError(342, e.toString());
		}

		// A new subscription starts on the first spinner entry and gets SourceSystem All directly,
		// so it has a value even if the user never touches the spinner.
		if (mSubscriptionId > 0) {
			initDataOnUiElements();
		}
		else {
			snSubscriptionSystem.setSelection(0);
			mSubscription.SourceSystem = DriverSubscriptionForOrderSourceSystem.All;
		}
	}

	/** Инициализация данными из подписки */
	private void initDataOnUiElements() {
		try {
			// Locale.ENGLISH forces a dot as decimal separator, so 3.0 shows as "3.0", which
			// getDoubleValue parses on its first try.
			this.etRadius.setText(String.format(Locale.ENGLISH, "%.1f", mSubscription.Radius));
			this.etSearchTime.setText(String.valueOf(mSubscription.MinutesToOrder));
			this.etMinimalCost.setText(String.valueOf(mSubscription.MinCost));
			this.etIncludeKm.setText(String.valueOf(mSubscription.KmIncludedInMinCost));
			this.etNextKmCost.setText(String.valueOf(mSubscription.KilometerCost));
			this.etMinuteCost.setText(String.valueOf(mSubscription.MinuteCost));
			this.cbEnableSubscription.setChecked(mSubscription.TurnedOn);
			this.cbOwnerGroupOnly.setChecked(mSubscription.OwnGroupOnly);

			// Selects the spinner entry whose position equals the stored system's ordinal.
			for (DriverSubscriptionForOrderSourceSystem item : DriverSubscriptionForOrderSourceSystem.values())
				if (mSubscription.SourceSystem.equals(item)) {
					this.snSubscriptionSystem.setSelection(item.ordinal());
					break;
				}

		} catch (Exception err) {
			ToastHelper.ShowError(
					343, err.toString());
		}
	}

	/**
	 * получить числовое значение из строки
	 * @param value
	 * @return int
	 */
	private int getIntValue(String value) {
		// Returns the parsed value only when it is positive. Empty, zero, negative or non-numeric
		// text all give 0, so "15" gives 15 and "-3" gives 0.
		int result = 0;
		try {
			if ((value.length() > 0) && (Integer.parseInt(value) > 0))
				result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * получить число с плавающей точкой
	 * @param value
	 * @return double
	 */
	private double getDoubleValue(String value){
		// Same rule as getIntValue, for doubles, with one extra try: text that fails to parse is
		// retried with commas turned into dots. So "2,5" gives 2.5, while "abc" or "-1" give 0.
		double result = 0;
		if (value.length() > 0){
			try {
				if (Double.parseDouble(value) > 0)
					result = Double.parseDouble(value);
			}catch (NumberFormatException e) {
				e.printStackTrace();
				String tmpValue = value.replace(",", ".");
				try {
					if (Double.parseDouble(tmpValue) > 0)
						result = Double.parseDouble(tmpValue);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/** сохранить подписку */
	private void saveSubscription() {
		try {
			double radius = getDoubleValue(etRadius.getText().toString());
			// A radius below 0.1, including the 0 returned for bad input, blocks saving. For
			// example, "0.05" is rejected and focus moves back to the radius field.
			if (radius < 0.1) {
				ToastHelper.showLong(getString(R.string.msg_RadiusNotBuNull));
				etRadius.requestFocus();
			} else {
				// The confirmation text is red when the subscription will be saved turned on, and
				// plain when it will be saved turned off.
				CharSequence queryMsg = cbEnableSubscription.isChecked() ? Html.fromHtml(
												"<font color='#FF0000'>" + getString(R.string.msg_SaveTurnedOnRushSubscriptionQuery) + "</font>")
								: getString(R.string.msg_SaveTurnedOffSubscriptionQuery);
				MessageBox.show(queryMsg, getString(R.string.CreateSubscriptionQuery),
					new UserChoiseListener() {
						@Override
						public void OnOkClick() {
							super.OnOkClick();
							// Nothing is sent unless the user confirms; cancelling leaves the form
							// as it is.
							sendSubscriptionOnServer();
						}
						@Override
						public void onCancelClick() {
							super.onCancelClick();
						}
					}, true, new int[]{R.string.Yes, R.string.No});
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/** Отправить подписку на сервер */
	private void sendSubscriptionOnServer() {
		try {
			// Form values overwrite the subscription in place. Numeric fields go through
			// getIntValue, so blank or invalid entries are sent as 0.
			mSubscription.DriverId = connection.GetCurrentDriverId();
			mSubscription.Radius = getDoubleValue(etRadius.getText().toString());
			mSubscription.MinCost = getIntValue(etMinimalCost.getText().toString());
			mSubscription.KilometerCost = getIntValue(etNextKmCost.getText().toString());
			mSubscription.KmIncludedInMinCost = getIntValue(etIncludeKm.getText().toString());
			mSubscription.MinuteCost = getIntValue(etMinuteCost.getText().toString());
			mSubscription.MinutesToOrder = getIntValue(etSearchTime.getText().toString());
			// Type is set to Rush whatever the loaded subscription held.
			mSubscription.Type = DriverSubscriptionForOrderType.Rush;
			mSubscription.TurnedOn = cbEnableSubscription.isChecked();
			mSubscription.OwnGroupOnly = cbOwnerGroupOnly.isChecked();

			try {
				// The progress dialog is shown before the background call and hidden in
				// FeedbackUiThread on both success and failure.
				ProgressDialogHelper.Show(getString(R.string.Saving));
                AsyncAction.run(new IFunc<Object>() {
					@Override
					public Object Func() throws Exception {
						// Sends the whole subscription with the current driver id. Any exception
						// reaches FeedbackUiThread as actionException and is shown as a long
						// toast, leaving the screen open for another try.
						ServerProxy.GetInstance().ChangeMobileDriverSubscriptionForOrder(connection.GetCurrentDriverId(),
								mSubscription);
						return null;
					}
				}, new IActionFeedback<Object>() {
                    @Override
                    public void FeedbackUiThread(Exception actionException, Object result) {
                        ProgressDialogHelper.Hide();
                        if(actionException != null)
                            ToastHelper.showLong(actionException.toString());
                        else {
                            ToastHelper.showShort(getString(R.string.SubscriptionSaveSuccess));
                            // After closing, the subscriptions are reloaded from the server on a
                            // background thread so SubscriptionManager reflects the saved state.
                            closeActivity(SubscriptionRushActivity.this);
							AsyncAction.run(new IFunc<Object>() {
								@Override
								public Object Func() throws Exception {
									SubscriptionManager.GetInstance().GetDriverSubscriptionFromServer(false);
									return null;
								}
							});
                        }
                    }
                });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception e) {
			ToastHelper.ShowError(
					354, e.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a close-without-saving prompt, and returning true consumes the key, so the
		// screen closes only when the user picks Yes. Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			AlertMessage.show(SubscriptionRushActivity.this,
			getString(R.string.msg_CloseWithoutSave),
			getString(R.string.Close), true, new UserChoiseListener() {
				@Override
				public void OnOkClick() {
					super.OnOkClick();
					closeActivity(SubscriptionRushActivity.this);
				}
				
				@Override
				public void onCancelClick() {
					super.onCancelClick();
				}	
			},
			new int[] { R.string.Yes, R.string.No });
		 else
			 return super.onKeyDown(keyCode, event);
		return true;
	}
}
