/*
 * Shows the driver registration web page in a WebView with JavaScript enabled and asks for
 * confirmation before leaving. The action bar home button and the hardware back key both go
 * through closeActivity, which finishes the screen only when the driver answers Yes.
 */
package sedi.driverclient.activities.driver_registration_activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.web_help_screen.UserWebViewClient;

public class DriverRegistrationActivity extends  BaseActivity {

	@Bind(R.id.wvRegistration) WebView wvRegistration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_registartion);
		// Binding must follow setContentView so the WebView exists before its settings are changed
		// below.
		ButterKnife.bind(this);

		updateTitleInfoWithBack(R.drawable.ic_icon, R.string.Registration);
		wvRegistration.getSettings().setJavaScriptEnabled(true);
		wvRegistration.setWebViewClient(new UserWebViewClient(this));
		// The page address comes from a string resource.
		wvRegistration.loadUrl(getString(R.string.driver_registration_url));


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				closeActivity(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity(this);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public void closeActivity(Activity activity) {
		// The screen closes only from OnOkClick; answering No leaves the page as it was.
		MessageBox.show(getString(R.string.ExitQuestion), null, new UserChoiseListener() {

					@Override
					public void OnOkClick() {
						super.OnOkClick();
						finish();
					}

					@Override
					public void onCancelClick() {
						super.onCancelClick();
					}

				}, true,
				new int[] { R.string.Yes,
						R.string.No });
	}


}
