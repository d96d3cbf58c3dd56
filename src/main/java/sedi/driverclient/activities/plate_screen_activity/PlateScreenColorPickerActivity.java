/*
 * Lets the user choose one colour and store it as an int in Prefs, under the key passed in the
 * "type" extra. onCreate loads the stored colour into a colour wheel that has value and saturation
 * bars attached. The wheel's change listener copies every new colour into exColor, and the Save
 * button writes exColor back under the same key. Close and the home arrow leave the stored value
 * as it was. onResume makes this activity the current context for message boxes, progress dialogs
 * and the notification driver.
 */
package sedi.driverclient.activities.plate_screen_activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.DriverStatus;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationDriver;
import sedi.driverclient.SeDiDriverClient;

public class PlateScreenColorPickerActivity extends AppCompatActivity
{
    /**
     * Working colour. It starts as the stored value and follows the wheel, but is persisted only
     * when Save is pressed.
     */
    int exColor;
    SeDiDriverClient sdc;
    String type = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plate_colorpicker);
		setTitleInfo();
		sdc = SeDiDriverClient.Instance;

        if(getIntent().hasExtra("type"))
        {
            type = getIntent().getStringExtra("type");
        }

        // The bars are attached to the wheel before any colour is set, so they start from the
        // stored colour.
        ColorPicker cp = (ColorPicker) findViewById(R.id.view);
        ValueBar valueBar = (ValueBar) findViewById(R.id.view2);
        SaturationBar sb = (SaturationBar) findViewById(R.id.view3);
        cp.addValueBar(valueBar);
        cp.addSaturationBar(sb);

		// Without the client singleton the screen reports error 332 and closes. The else branch
		// keeps the buttons from being wired, because finish() does not end onCreate.
		if (sdc == null)
		{
			ToastHelper.showError(332, new Exception("Ошибка! SediDriverClient is NULL"));
			finish();
		}
		else
		{
            // The same key is used for reading here and for writing on Save, so the picker
            // round-trips whichever preference the caller named.
            exColor = Prefs.getInt(type);
            cp.setColor(exColor);
            cp.setOnColorChangedListener(new ColorPicker.OnColorChangedListener()
            {
                @Override
                public void onColorChanged(int color)
                {
                    exColor = color;
                }
            });

            // These bar and click listeners only log; exColor is changed only by the wheel
            // listener.
            valueBar.setOnValueChangedListener(new ValueBar.OnValueChangedListener()
            {
                @Override
                public void onValueChanged(int value)
                {
                    Log.i("PScp", "OK");
                }
            });

            sb.setOnSaturationChangedListener(new SaturationBar.OnSaturationChangedListener()
            {
                @Override
                public void onSaturationChanged(int saturation)
                {
                    Log.i("PScp", "OK");
                }
            });
            sb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.i("PScp", "OK");
                }
            });

			((Button) findViewById(R.id.dcp_btnClose)).setOnClickListener(new View.OnClickListener()
			{
                @Override
				public void onClick(View view)
				{
					finish();
				}
			});

            ((Button) findViewById(R.id.dcp_btnSave)).setOnClickListener(new View.OnClickListener()
			{
                @Override
				public void onClick(View view)
				{
                    // The main plate screen rereads this key in its onResume, so the saved colour
                    // shows there as soon as this activity finishes.
                    Prefs.setValue(type, exColor);
					finish();
				}
			});
		}
	}

	private void initBaseUiComponents()
	{
		MessageBox.setFormContext(this);
		ProgressDialogHelper.SetFormContext(this);
	}

    /**
     * The shared UI helpers and the notification driver are pointed at this activity before
     * super.onResume runs.
     */
    protected void onResume()
    {
        initBaseUiComponents();
        NotificationDriver.GetInstance().SetContext(this);
        // The driver's current status is turned into display text for the notification driver.
        NotificationDriver.GetInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), true));
        super.onResume();
    }

	/**
	 * Called from onCreate after the layout is set, and assumes an action bar is present.
	 */
	public void setTitleInfo()
	{
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_white_brush);
		getSupportActionBar().setTitle(getString(R.string.СolorSetting));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The Up arrow closes without saving, the same as the Close button.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


}
