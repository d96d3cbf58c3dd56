/*
 * Asks for a new whole-number rate in a themed dialog, prefilled with the current cost rounded to
 * an integer, and passes an accepted value to the caller's IAction. On the button the notification
 * checkbox is saved first, and then the text must parse as an int above zero. On success the text
 * is kept in bourseCost, the action runs and the dialog closes. Otherwise bourseCost becomes "0.0"
 * and an error toast is shown.
 */
package sedi.driverclient;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.IAction;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.configuration.PropertyTypes;

public class BourseCostForm extends ChoiceDialog
{

	private String		bourseCost;

	public BourseCostForm(final IAction<Integer> action, double nowCost)
	{
		super(SeDiDriverClient.Instance, R.style.TitleDialog);

		setDialogTitle(R.string.InputNewRate);
		setDialogView(R.layout.dialog_borsecostform);
		final LinearLayout llBackground = (LinearLayout) findViewById(R.id.llBackground);
		llBackground.setBackgroundColor(ThemeSelector.GetBackgroundColor());
		bourseCost = "0";

		EditText e = ((EditText) findViewById(R.id.bourseCostEdit));
		e.setTextColor(ThemeSelector.GetTextColor());
		TextView orderID = (TextView) findViewById(R.id.OrderIDCaption);
		orderID.setTextSize(ThemeSelector.GetTextSize());
		orderID.setTextColor(ThemeSelector.GetTextColor());
		
		final CheckBox auction_notification = (CheckBox) findViewById(R.id.auction_notification);
		auction_notification.setChecked(Prefs.getBool(PropertyTypes.AUCTION_NOTIFICATION));
		auction_notification.setTextColor(ThemeSelector.GetTextColor());
		
		// Rounded because the field is later parsed with Integer.parseInt; a cost of 149.6 is
		// shown as 150.
		e.setText(Integer.toString((int) Math.round(nowCost)));
		Button btnBourse = (Button) findViewById(R.id.SetCostButton);
		if (btnBourse != null)
		{
			btnBourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					EditText etBouseCost = (EditText) findViewById(R.id.bourseCostEdit);
					if (etBouseCost != null)
					{
						String cost = etBouseCost.getEditableText().toString();
						if (Utils.isNullOrEmpty(cost))
						{
							showErrorToast();
						}
						else
						{
							try
							{
								// Saved before the value is checked, so the checkbox choice is
								// kept even when the rate is rejected.
								Prefs.setValue(
										PropertyTypes.AUCTION_NOTIFICATION,
										auction_notification.isChecked());
								
								// Text such as "12.5" or "abc" makes parseInt throw, and the catch
								// below handles it like a non-positive value.
								int result = Integer.parseInt(cost);
								if (result > 0)
								{
									bourseCost = cost;
                           action.Action(result);								
									close();
								}
								else
								{
									bourseCost = "0.0";
									showErrorToast();
								}
							}
							catch (Exception e1)
							{
								bourseCost = "0.0";
								showErrorToast();
							}
						}
					}
				}
			});
		}
	}

	public String getBourseCost()
	{
		return bourseCost;
	}

	public void showErrorToast()
	{
		ToastHelper.showShort(SeDiDriverClient.Instance.getString(R.string.msg_WrongBourseRate));
	}
	
	@Override
	public void Show()
	{
	   // Sets the full-parent width only after the base Show has run.
	   super.Show();

	   WindowManager.LayoutParams lp = getWindow().getAttributes();
	   lp.width = WindowManager.LayoutParams.FILL_PARENT; 
	   getWindow().setAttributes(lp);
	}
	
}
