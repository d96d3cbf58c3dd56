/*
 * Shows toasts on the main thread and reports errors. ShowError logs every message and toasts it
 * with its code only in developer mode. When the text contains a specific Russian phrase, it also
 * asks SocketManager to reconnect.
 */
package sedi.android.ui;

import android.text.TextUtils;
import android.widget.Toast;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;

public class ToastHelper {

	private ToastHelper() {
	}

	public static void show(int resourceId) {
		showLong(AppContext.getInstance().getResources().getString(resourceId));
	}
	
	public static void showLong(final String text) {
		final int duration = Toast.LENGTH_LONG;
		showToast(text, duration);
	}
	
	public static void showShort(final String text) {
		final int duration = Toast.LENGTH_SHORT;
		showToast(text, duration);
	}
	
	/**
	 * Posting through AsyncAction lets callers on any thread show a toast, and the application
	 * base context means no activity is needed.
	 */
	public static void showToast(final String text, final int duration) {
		AsyncAction.runInMainThread(new Runnable() {	
			@Override
			public void run() {
				final Toast toast = Toast.makeText(AppContext.getInstance().getBaseContext(), text, duration);
				toast.show();	
			}
		});	
	}
	
	public static void showError(int errorCode, Exception ex){
		ShowError(errorCode, ex.getMessage());
	}
	
	public static void ShowError(int errorCode, String errorMsg) {
		try {
			// A null or empty message, such as from an exception without one, is replaced so the
			// log and the phrase check still get text.
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = "Message is empty. Need debug.";
			}
			if (Prefs.getBool("DEVELOPER_MODE")) {
				showToast("ErrorCode: " + Integer.toString(errorCode)
						+ "\n" + errorMsg, Toast.LENGTH_LONG);	
			}			
			LogUtil.log(2, errorMsg);
			if (errorMsg.toLowerCase().contains("ссылка на объект")) {
				SocketManager.GetInstance().Connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
