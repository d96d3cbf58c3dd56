/*
 * Routes an exception either to a reconnect or to a generic error toast. Timeout,
 * service-connection and remote-client exceptions are only logged and make SocketManager connect
 * again. Any other exception shows the localized Error string, and null is ignored.
 */
package sedi.android.net.remote_command;

import ru.sedi.driver.blackcab.R;

import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.Exceptions.TimeoutException;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;

public class ErrorMessageHelper {
	public static void ShowMessage(Exception e) {
		if (e != null) {

			// Compares exact classes, so subclasses of these three fall through to the toast.
			if (e.getClass() == TimeoutException.class
					|| e.getClass() == ServiceConnectionException.class
					|| e.getClass() == RemoteClientException.class) {
				LogUtil.log(e);
				SocketManager.GetInstance().Connect();
				return;
			}
			ToastHelper
					.ShowError(
							50, SeDiDriverClient.Instance
									.getString(R.string.Error));
		}
	}
}
