/*
 * Settings screen for the plate display. A text field shows the last text saved under PLATE_TEXT.
 * Two buttons open the colour picker for the PLATE_BGCOLOR or PLATE_FONTCOLOR key and display the
 * stored colour as their own background. The Show button sends the typed text to the viewer.
 * Colours are reread in onResume, so a colour saved in the picker appears as soon as this screen
 * is visible again.
 */
package sedi.driverclient.activities.plate_screen_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class PlateScreenMainActivity extends BaseActivity
{
	/**
	 * Views are looked up once in initUiElements and reused by UpdateColors.
	 */
	Button btnClose;
    Button btnSelectBgColor;
    Button  btnSelectFontColor;
    EditText etText;
    Button btnShow;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plate_main);
		updateTitleInfoWithBack(R.drawable.ic_white_meeting, R.string.Plate);
		initUiElements();
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        UpdateColors();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Any exception while wiring views is caught and shown as error 333. If a lookup fails before
     * the colour buttons are assigned, they stay null and later UpdateColors calls report error
     * 334 through their own catch.
     */
    private void initUiElements()
    {
        try
        {
            ((TextView)findViewById(R.id.spm_tvMessage)).setTextSize(ThemeSelector.GetTextSize());
            etText = (EditText)findViewById(R.id.spm_etText);
            // The viewer saves the text it shows under PLATE_TEXT, so this field reflects the last
            // plate displayed.
            etText.setText(Prefs.getString("PLATE_TEXT"));

            btnSelectBgColor = (Button)findViewById(R.id.spm_btnSelectBgColor);
            btnSelectBgColor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(PlateScreenMainActivity.this, PlateScreenColorPickerActivity.class);
                    // The extra is the Prefs key the picker reads and writes, so each button edits
                    // its own colour.
                    i.putExtra("type", "PLATE_BGCOLOR");
                    startActivity(i);
                }
            });

            btnSelectFontColor = (Button)findViewById(R.id.spm_btnSelectFontColor);
            btnSelectFontColor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(PlateScreenMainActivity.this, PlateScreenColorPickerActivity.class);
                    i.putExtra("type", "PLATE_FONTCOLOR");
                    startActivity(i);
                }
            });

            btnClose = (Button)findViewById(R.id.spm_btnClose);
            btnClose.setTextSize(ThemeSelector.GetButtonTextSize());
            btnClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            btnShow = (Button)findViewById(R.id.spm_btnShow);
            btnShow.setTextSize(ThemeSelector.GetButtonTextSize());
            btnShow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(PlateScreenMainActivity.this, PlateScreenViewerActivity.class);
                    // The text is passed unchanged; the viewer falls back to its sample text when
                    // this is empty.
                    i.putExtra("userText", etText.getText().toString());
                    startActivity(i);
                }
            });

            // This runs during onCreate, and onResume repeats it, which also covers the return
            // from the picker.
            UpdateColors();
        }
        catch (Exception e)
        {
            ToastHelper.showError(333, e);
        }
    }

    /**
     * Paints each colour button with its stored colour, so the buttons double as previews.
     */
    private void UpdateColors()
    {
        try
        {
            btnSelectBgColor.setBackgroundColor(Prefs.getInt("PLATE_BGCOLOR"));
            btnSelectFontColor.setBackgroundColor(Prefs.getInt("PLATE_FONTCOLOR"));
        }
        catch (Exception e)
        {
            ToastHelper.showError(334, e);
        }
    }

}
