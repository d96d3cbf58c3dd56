package sedi.driverclient.activities.web_help_screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.sedi.driver.blackcab.R;

/**
 * Keeps registration pages inside the WebView and shows a progress dialog while each page
 * loads. Serves the registration and the help screens; the context is the hosting activity.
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
				((Activity) mContext).finish();
			}
			else {
				view.stopLoading();
				view.loadUrl(url);
			}
		} else {
			// Hands the URL to another app. A URL that nothing can open is ignored.
			try {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// No installed app handles this link.
			}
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
