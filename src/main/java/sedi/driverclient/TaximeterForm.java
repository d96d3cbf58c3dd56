/*
 * A full-screen dialog for the driver's taximeter: it shows cost, elapsed minutes, distance, speed
 * and a fold-out details panel, and offers start, stop/reset, manual waiting, alarm and
 * driver-status controls. The constructor registers the form as a TaximeterService2 listener, and
 * each OnTaximeterCostChanged callback refreshes every view on the main thread. Starting either
 * meters the current order directly or, with no order, goes through order registration. One button
 * both stops and resets; what it does depends on the service's numeric state, so its label is
 * swapped after each press. showForm pulls fresh values from the service before showing.
 */
package sedi.driverclient;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.TaximeterMode;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.taximeter.TaximeterChangesListener;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.order_registration_activity.OrderRegistrationActivity;

public class TaximeterForm extends AppCompatDialog implements View.OnClickListener, TaximeterChangesListener
{
	private Context mContext;
	private Button btnClientWaiting;
	private TextView tvTotalCost;
	private TextView tvTimeInWay;
	private TextView tvSpeed;
	private TextView tvWay;
	private Button btnShowTaximeterInfoLayout;
	private Button btnStart;
	private Button btnResetStop;
	private LinearLayout llSideTaximeterInfo;
	private TextView tvDetails;
	private Spinner spnrTaximeterStatus;
	/**
	 * True while the side details panel is open; OnTaximeterCostChanged reads it so the show-info
	 * button stays hidden while the panel is visible.
	 */
	private boolean mIsShowInfo = false;
	private ImageButton ibtnAlert;

	public TaximeterForm()
	{
		// The application instance serves as the dialog's context, so no activity is needed to
		// build the form.
		super(SeDiDriverClient.Instance, R.style.NoTitleDialog);
		setContentView(R.layout.taximeterform);
		mContext = SeDiDriverClient.Instance;

        // The window is stretched to MATCH_PARENT in both directions after the content is set, so
        // the dialog covers the whole screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

		initUi();
		// From here on the service calls OnTaximeterCostChanged on this instance, which posts its
		// view updates to the main thread.
		TaximeterService2.AddListener(this);
	}

	private void initUi()
	{
		ibtnAlert = (ImageButton) findViewById(R.id.ibtnAlert);
		ibtnAlert.setOnClickListener(this);
		// btnDriverStatus is static, so the button of the most recently built form is the one
		// UpdateStatusButton changes.
		btnDriverStatus = (Button) findViewById(R.id.btnDriverStatus);
		btnDriverStatus.setOnClickListener(this);
		// This must come after the assignment above, otherwise UpdateStatusButton's null check
		// would skip the update.
		UpdateStatusButton(DriverStatus.getStatusImage(SeDiDriverClient.Instance.getDriverStatus()));
		btnClientWaiting = (Button) findViewById(R.id.btnClientWaiting);
		btnClientWaiting.setOnClickListener(this);

		tvTotalCost = (TextView) findViewById(R.id.tvTotalCost);
		// The cost shows zero until the first cost callback or showForm refresh.
		tvTotalCost.setText("0");
		tvTimeInWay = (TextView) findViewById(R.id.tvTimeInWay);
		tvSpeed = (TextView) findViewById(R.id.tvSpeed);
		tvWay = (TextView) findViewById(R.id.tvWay);
		btnShowTaximeterInfoLayout = (Button) findViewById(R.id.btnShowInfo);
		btnShowTaximeterInfoLayout.setOnClickListener(this);
		llSideTaximeterInfo = (LinearLayout) findViewById(R.id.llTaximeterInfoLayout);
		tvDetails = (TextView) findViewById(R.id.tvTaximeterDetail);
		ImageButton ibtnHideSideTaximeterInfo = (ImageButton) findViewById(R.id.ibtnHideSideInformation);
		ibtnHideSideTaximeterInfo.setOnClickListener(this);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
				{
					onStartPresed();
				}
		});
		btnResetStop = (Button) findViewById(R.id.btnResetStop);
		btnResetStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
				{
					onStopPresed();
				}
		});
		spnrTaximeterStatus = (Spinner) findViewById(R.id.spinnerTaximeterStatus);
	}

	private void onStartPresed()
	{
		// With a current order id above zero, metering starts for that order at once.
		if (OrderManager.getInstance().getCurrentOrderId() > 0)
		{
			startTaximeterService();
		}
		else
		{

			// When isRequireTaximeter is true, no meter is started here; the driver is only sent
			// to OrderRegistrationActivity.
			if (TaximeterService2.isRequireTaximeter())
			{
				SeDiDriverClient.Instance.startNewActivity(OrderRegistrationActivity.class);
			}
			else
			{
				// Otherwise the preference chooses between asking first and starting at once with
				// the current id, which is zero or less on this path.
				if (Prefs.getBool("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG"))
				{
					showRegisterOrderDialog();
				}
				else
				{
					startTaximeterService();
				}
			}
		}
	}

	private void showRegisterOrderDialog()
	{
		// The positive choice opens order registration, and the cancel choice starts metering
		// without an order.
		AlertMessage.show(mContext, mContext.getString(R.string.msg_RegistrationOrderQuestion), null, true, new UserChoiseListener()
		{
			@Override
			public void OnOkClick()
			{
				super.OnOkClick();
				SeDiDriverClient.Instance.startNewActivity(OrderRegistrationActivity.class);
			}

			@Override
			public void onCancelClick()
			{
				super.onCancelClick();
				startTaximeterService();
			}
		}, new int[] { R.string.Registration, R.string.Run });
	}

	private void onStopPresed()
	{
		try
		{
			// In state 1 a press stops the meter, relabels the button Reset and saves; in state 2
			// a press resets, relabels it Stop and re-initialises the deferred order. Any other
			// state is ignored.
			switch (TaximeterService2.GetTaximeterState())
			{
				case 1:
					TaximeterService2.Stop();
					btnResetStop.setText(AppContext.getInstance().getString(R.string.Reset));
					ToastHelper.showLong(AppContext.getInstance().getString(R.string.TaximeterResetMessage));
					// Save runs only after Stop has completed.
					TaximeterService2.Save();
					break;
				case 2:
					TaximeterService2.Reset();
					btnResetStop.setText(AppContext.getInstance().getString(R.string.Stop));
					updateStartButton();
					SeDiDriverClient.Instance.InitDeferredOrder();
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Any failure is reported through ToastHelper instead of propagating to the click
			// handler.
			ToastHelper.showError(299, e);
		}
	}

	private void startTaximeterService()
	{
		try
		{
			// The id is passed as is, so a start without an order hands the service a value of
			// zero or less.
			int id = OrderManager.getInstance().getCurrentOrderId();
			TaximeterService2.Start(true, id);
			// After starting, only the stop/reset button is visible; later cost callbacks
			// recompute both buttons through updateStartButton.
			btnStart.setVisibility(View.INVISIBLE);
			btnResetStop.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			// If Start throws, the visibility changes below are skipped and the error is only
			// logged.
			LogUtil.log(2, e.getMessage());
		}
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

		// The side panel is collapsed after closing, so the next show starts folded with the
		// show-info button back in place.
		mIsShowInfo = false;
		llSideTaximeterInfo.setVisibility(View.INVISIBLE);
		btnShowTaximeterInfoLayout.setVisibility(View.VISIBLE);
		OrdersOfferManager.Pulse();
	}

	public void showForm()
	{
		// Cost, details and buttons are refreshed before show() so the dialog never opens with
		// stale values; button text sizes are re-read from ThemeSelector on every show.
		OnTaximeterCostChanged();
		updateStartButton();
		if (btnDriverStatus != null) btnDriverStatus.setTextSize(ThemeSelector.GetButtonTextSize());
		if (btnResetStop != null) btnResetStop.setTextSize(ThemeSelector.GetButtonTextSize());
		if (btnClientWaiting != null) btnClientWaiting.setTextSize(ThemeSelector.GetButtonTextSize());
		if (btnShowTaximeterInfoLayout != null) btnShowTaximeterInfoLayout.setTextSize(ThemeSelector.GetButtonTextSize());
		if (btnStart != null) btnStart.setTextSize(ThemeSelector.GetButtonTextSize());
		show();
	}

	private void updateStartButton()
	{
		// With an order in ManualTurnOn mode and the meter not running, only Start is visible; for
		// any other mode, or a running meter, both buttons are hidden. Without an order, exactly
		// one button is shown and GONE collapses the other.
		MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
		if (order != null)
		{

			if (order.getControlTaximeter() == TaximeterMode.ManualTurnOn && !TaximeterService2.IsWorked())
			{
				btnStart.setVisibility(View.VISIBLE);
				btnResetStop.setVisibility(View.INVISIBLE);
			}
			else
			{
				btnStart.setVisibility(View.INVISIBLE);
				btnResetStop.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			btnStart.setVisibility(TaximeterService2.IsWorked() ? View.GONE : View.VISIBLE);
			btnResetStop.setVisibility(TaximeterService2.IsWorked() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener)
	{
		super.setOnCancelListener(listener);
		// Setting a cancel listener also calls OrdersOfferManager.Pulse, just as dismiss does.
		OrdersOfferManager.Pulse();
	}

	@Override
	public void onClick(View paramView)
	{
		switch (paramView.getId())
		{
			case R.id.btnShowInfo:
				mIsShowInfo = true;
				// makeInAnimation with false slides the panel in from the right; the hide case
				// uses makeOutAnimation with true, which slides it out to the right.
				Animation animation = AnimationUtils.makeInAnimation(BaseActivity.Instance, false);
				llSideTaximeterInfo.startAnimation(animation);
				llSideTaximeterInfo.setVisibility(View.VISIBLE);
				btnShowTaximeterInfoLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.ibtnHideSideInformation:
				mIsShowInfo = false;
				animation = AnimationUtils.makeOutAnimation(BaseActivity.Instance, true);
				llSideTaximeterInfo.startAnimation(animation);
				llSideTaximeterInfo.setVisibility(View.INVISIBLE);
				btnShowTaximeterInfoLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btnDriverStatus:
				DriverStatusForm newDriverStatus = new DriverStatusForm(BaseActivity.Instance);
				newDriverStatus.Show();
				break;
			case R.id.btnClientWaiting:
				// Waiting can only be toggled while the meter runs; otherwise the press does
				// nothing.
				if (TaximeterService2.IsWorked())
				{
					TaximeterService2.setManualWaiting(!TaximeterService2.getIsManualWaiting());
					updateWaitButton();
				}
				break;
			case R.id.ibtnAlert:
				// The alarm toggle is decided by the driver's current status, not by the button's
				// look. Cancelling restores the static red background; raising it starts the
				// blinking drawable, which the cast requires to be an AnimationDrawable.
				if (SeDiDriverClient.Instance.getDriverStatus() == ClientStatus.Alarm)
				{
					SeDiDriverClient.Instance.CancelAlarm();
					ibtnAlert.setBackgroundResource(R.drawable.btn_dark_red);
				}
				else
				{
					SeDiDriverClient.Instance.SetDriverStatusFromUser(ClientStatus.Alarm);
					ibtnAlert.setBackgroundResource(R.drawable.blinks_alert_button);
					AnimationDrawable drawable = (AnimationDrawable) ibtnAlert.getBackground();
					drawable.start();

				}

				break;
		}
	}

	private void updateWaitButton()
	{
		// While manual waiting is on, the button offers ClientOnBoard over a blinking background;
		// otherwise it is green and offers waiting. Since every cost callback calls this, the
		// label follows the service's waiting flag.
		if (TaximeterService2.getIsManualWaiting())
		{
			btnClientWaiting.setText(AppContext.getInstance().getString(R.string.ClientOnBoard));
			btnClientWaiting.setBackgroundResource(R.drawable.blinks_have_action);
			AnimationDrawable drawable = (AnimationDrawable) btnClientWaiting.getBackground();
			drawable.start();
		}
		else
		{
			btnClientWaiting.setBackgroundResource(R.drawable.btn_green);
			btnClientWaiting.setText(AppContext.getInstance().getString(R.string.WaitingTaximter));
		}
	}

	/**
	 * Null until the first form runs initUi; it is shared by all instances.
	 */
	private static Button btnDriverStatus = null;

	public void UpdateStatusButton(Drawable image)
	{
		try
		{
			if (btnDriverStatus != null)
			{
				btnDriverStatus.setText(DriverStatus.toString(SeDiDriverClient.Instance.getDriverStatus(), true));
				if (image != null)
				{
					// Compound drawables are ordered left, top, right, bottom. The new icon takes
					// the bounds of the existing left drawable and replaces it; without a left
					// drawable, only the text changes.
					Drawable[] draws = btnDriverStatus.getCompoundDrawables();
					if (draws.length >= 3 && draws[0] != null)
					{
						image.setBounds(draws[0].copyBounds());
						btnDriverStatus.setCompoundDrawables(image, null, null, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			ToastHelper.showError(300, e);
		}
	}

	@Override
	public void OnTaximeterCostChanged()
	{
		AsyncAction.runInMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// With an order, cost is the live meter cost while running and the order's
					// stored cost otherwise; without an order it is always the meter cost. The int
					// cast truncates, so 123.9 becomes 123.
					MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
					int cost;
					if (order != null)
					{
						if (TaximeterService2.IsWorked())
						{
							cost = (int) TaximeterService2.GetCost();
						}
						else
						{
							cost = order.GetCost();
						}
					}
					else
					{
						cost = (int) TaximeterService2.GetCost();
					}
					// The show-info button appears only while the meter runs and the panel is
					// closed.
					btnShowTaximeterInfoLayout.setVisibility(!TaximeterService2.IsWorked() || mIsShowInfo ? View.GONE : View.VISIBLE);
					tvTotalCost.setText(String.valueOf(cost));
					tvDetails.setText(TaximeterService2.GetTravelDetails());
					updateStartButton();
					updateWaitButton();

					// If this throws, for example on a missing location, the catch reports it and
					// the time, distance and status colour are not updated on this pass.
					int speed = (int) SeDiDriverClient.Instance.getLocManager().getLocation().getSpeed();
					tvSpeed.setText(String.format("%d %s", speed, AppContext.getInstance().getString(R.string.KmH)));
					// %.0f rounds the minutes (12.6 shows as 13) and %.2f keeps two decimals of
					// distance (3.456 shows as 3.46), using the default locale's separator.
					tvTimeInWay.setText(String.format("%.0f %s", TaximeterService2.getTotalMinutes(), AppContext.getInstance().getString(R.string.Min)));
					tvWay.setText(String.format("%.2f %s", TaximeterService2.getTotalDistance(), AppContext.getInstance().getString(R.string.Km)));
					// The status spinner's background is green while the meter runs and red
					// otherwise.
					spnrTaximeterStatus.setBackgroundColor(TaximeterService2.IsWorked() ? Color.rgb(0, 155, 0) : Color.rgb(155, 0, 0));

				}
				catch (Exception e)
				{
					ToastHelper.showError(296, e);
				}
			}
		});
	}

	@Override
	public boolean isShowing()
	{
		return super.isShowing();
	}
}
