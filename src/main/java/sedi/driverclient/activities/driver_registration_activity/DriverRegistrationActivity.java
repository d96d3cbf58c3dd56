package sedi.driverclient.activities.driver_registration_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class DriverRegistrationActivity extends  BaseActivity {

	@Bind(R.id.wvRegistration) WebView wvRegistration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_registartion);
		ButterKnife.bind(this);

		updateTitleInfoWithBack(R.drawable.ic_icon, R.string.Registration);
		// The registration pages are loaded from a URL stored in a string resource.
		wvRegistration.getSettings().setJavaScriptEnabled(true);
		wvRegistration.setWebViewClient(new UserWebViewClient(this));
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

	/**
	 * Back asks for confirmation through closeActivity instead of closing directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity(this);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Keeps registration pages inside the WebView and shows a progress dialog while each page
	 * loads.
	 */
	public class UserWebViewClient extends WebViewClient {
		private final Context mContext;

		private final MaterialDialog sDialog;
		public UserWebViewClient(Context context) {
			this.mContext = context;
			// The dialog is cancelable, so the user can hide it during a slow load.
			sDialog = new MaterialDialog.Builder(this.mContext)
					.content(R.string.Load)
					.cancelable(true)
					.progress(true, 0).build();
		}

		/**
		 * Returning true means the WebView never loads a URL by itself. Every navigation goes
		 * through the branches below.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Registration pages stay in the WebView, everything else opens externally
			if (url.contains("/m/apps/")) {
				// A registration URL that contains "finish" closes the activity instead of
				// loading.
				if (url.contains("finish")) {
					finish();
				}
				else {
					view.stopLoading();
					view.loadUrl(url);
				}
			} else {
				// Hands the URL to another app. This throws ActivityNotFoundException if nothing
				// can open it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			sDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			sDialog.dismiss();
		}
	}


	/**
	 * Yes finishes the activity, while No only dismisses the dialog.
	 */
	@Override
	public void closeActivity(Activity activity) {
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
