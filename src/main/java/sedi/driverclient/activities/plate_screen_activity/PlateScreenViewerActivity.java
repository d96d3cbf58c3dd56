/*
 * Shows the plate: a message over a background, using the stored background colour, font colour
 * and text size. The message is the "userText" extra when it is not empty, and otherwise a sample
 * string. Whichever is shown is saved as PLATE_TEXT. Tapping the plate shows or hides the close
 * button and zoom controls together. Each zoom step changes the size by 10 and stores it under
 * PLATE_TEXTSIZE for the next visit.
 */
package sedi.driverclient.activities.plate_screen_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.DriverStatus;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationDriver;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class PlateScreenViewerActivity extends BaseActivity
{
	RelativeLayout rlBackground;
	TextView tvUserText;
	/**
	 * The sample text is read from resources when the activity object is constructed, before
	 * onCreate.
	 */
	String userMsg = AppContext.getInstance().getString(R.string.TextExemple);
	Button btnClose;
	ZoomControls zoomCtrl;
	/**
	 * This initial 50 is replaced in onCreate by the stored size.
	 */
	int m_textSize = 50;
	/**
	 * Whether the close button and zoom controls are visible; both start visible.
	 */
	boolean vsblBtn = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plate_viewer);


        if (getIntent().hasExtra("userText"))
        {
            // An empty extra keeps the sample text, so the plate never shows a blank message.
            if (getIntent().getStringExtra("userText").length() > 0)
            {
                userMsg = getIntent().getStringExtra("userText");
            }
        }

        // Saved before display, so the main screen's field shows this text next time, including
        // the sample text when the field was left empty.
        Prefs.setValue("PLATE_TEXT", userMsg);
        m_textSize = Prefs.getInt("PLATE_TEXTSIZE");

		btnClose = (Button) findViewById(R.id.spv_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		LinearLayout llPlate = (LinearLayout) findViewById(R.id.spv_llOnlyPlate);
		// zoomCtrl is assigned later in InitUiElements, but that happens before any tap can reach
		// this listener.
		llPlate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vsblBtn = !vsblBtn;
				btnClose.setVisibility(vsblBtn ? View.VISIBLE : View.INVISIBLE);
				zoomCtrl.setVisibility(vsblBtn ? View.VISIBLE : View.INVISIBLE);
			}
		});

		InitUiElements();
	}

	private void initBaseUiComponents()
	{
		MessageBox.setFormContext(this);
		ProgressDialogHelper.SetFormContext(this);
	}

	protected void onResume()
	{
		initBaseUiComponents();
		NotificationDriver.GetInstance().SetContext(this);
		NotificationDriver.GetInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), true));
		super.onResume();
	}

	private void InitUiElements()
	{
		try
		{
			rlBackground = (RelativeLayout) findViewById(R.id.spv_llBackground);
			rlBackground.setBackgroundColor(Prefs.getInt("PLATE_BGCOLOR"));

			tvUserText = (TextView) findViewById(R.id.spv_tvUserText);
			tvUserText.setText(userMsg);
			tvUserText.setTextColor(Prefs.getInt("PLATE_FONTCOLOR"));
			tvUserText.setTextSize(m_textSize);


			zoomCtrl = (ZoomControls)findViewById(R.id.spv_zoomCtrl);
			zoomCtrl.setOnZoomInClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// There is no upper limit; for example 50 becomes 60 and is stored at once.
					m_textSize = m_textSize + 10;
					tvUserText.setTextSize(m_textSize);
					Prefs.setValue("PLATE_TEXTSIZE", String.valueOf(m_textSize));
				}
			});
			zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// From 20, one tap gives 10; later taps return here, so zooming out never goes
					// below 10 unless the stored size already was.
					if (m_textSize <= 10) return;
					m_textSize = m_textSize - 10;
					tvUserText.setTextSize(m_textSize);
					Prefs.setValue("PLATE_TEXTSIZE", String.valueOf(m_textSize));
				}
			});
		}
		catch (Exception e)
		{
			ToastHelper.showError(335, e);
		}


	}
}
