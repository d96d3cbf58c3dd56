/*
 * Wraps each driver-server command as a singleton call: a public method fills RequestParams, and
 * createServerThread checks the API URL and the driver's license key, then creates a Server and
 * starts the request. Most methods return that Server for the caller to read, while getBills and
 * getPaymentSystems parse the JSON themselves through HttpResponceParser. Failures are caught in
 * each method. An exception whose message equals BAD_USER_KEY leads to licenseErrorDialog, which
 * runs on the UI thread and offers SMS authorization. The isRunOnce field is shared state that
 * limits that dialog to a single showing for save_gps_track.
 */
package sedi.android.http_server_client;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.objects.Driver;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;

/**
 * Manager for the SeDi server connection.
 */
public class HttpServerManager {

	/**
	 * Created eagerly, and the constructor is private, so GetInstance is the only way to reach the
	 * manager.
	 */
	private static HttpServerManager ourInstance = new HttpServerManager();
	/**
	 * createServerThread throws an exception with this message when the key is empty, and every
	 * caller compares ex.getMessage() to it, ignoring case, to decide whether to show the key
	 * dialog.
	 */
	public static String BAD_USER_KEY = "bad user key";
	public static String LOGIN_INCORRECT = "loginincorrect";

	// Commands that may be sent without a user key
	private List<String> excludedQueries = new ArrayList<String>() {{
		add("get_paycontacts");
		add("get_activation_key");
	}};

	public static HttpServerManager GetInstance() {
		return ourInstance;
	}

	private HttpServerManager() {

	}

	/**
	 * The URL is checked before the key, so a missing URL is reported even when the key is also
	 * empty. The key is looked up by the current driver's id. Every failure is a plain Exception,
	 * distinguished only by its message.
	 */
	private Server createServerThread(Context context, String commandName, RequestParams params) throws Exception {
		String urlChanel = Driver.getInstance().getApiUrl();

		if (TextUtils.isEmpty(urlChanel))
			throw new Exception("Server URL chanel NULL or empty.");

		String userKey = SeDiDriverClient.Instance.getLicence(Driver.getInstance().getId());

        // For example, "get_orders" with key "" throws BAD_USER_KEY, while "get_activation_key"
        // with key "" goes on and is sent with the empty key.
        if (userKey.length() < 1 && !excludedQueries.contains(commandName))
            throw new Exception(BAD_USER_KEY);

		LogUtil.log(1, "Получить данные с сервера, ключ запроса: " + commandName);
		Server sthread = new Server(context, urlChanel, userKey);
		// getData is called before the Server is returned, and getBills and getPaymentSystems read
		// the response status right after this returns.
		sthread.getData(commandName, params);
		return sthread;
	}

	/**
	 * Получить историю заказов за период.
	 * 
	 * @param dateto
	 *            - если NULL то текущее время
	 */
	public Server getOrdersHistory(Context context, DateTime datefrom,
			DateTime dateto, String statuses) {
		Server servert = null;
		try {
			// A null dateto becomes "now" separately for the log and for the parameter, so the two
			// values can differ slightly. datefrom must not be null.
			LogUtil.log(
					1,
					"Получить историю заказов с %s по %s",
					datefrom.toString("dd.MM.yyyy HH:mm"),
					(dateto == null ? DateTime.now() : dateto)
							.toString("dd.MM.yyyy HH:mm"));
			RequestParams param = new RequestParams();
			param.put("from", datefrom.toString("yyyy-MM-dd'T'HH:mm:ss"));
			param.put("to",
					(dateto == null ? DateTime.now() : dateto)
							.toString("yyyy-MM-dd'T'HH:mm:ss"));

			// statuses must not be null. An empty string leaves out the filter, so orders of every
			// status are requested.
			if (statuses.length() > 0)
				param.put("statuses", statuses);

			servert = createServerThread(context, "get_orders",	param);
		} catch (Exception ex) {
			// Any failure yields a null return. Only a message matching BAD_USER_KEY shows the
			// dialog, and other errors are dropped silently.
			if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
				licenseErrorDialog(context, "get_orders");
		}
		return servert;
	}

	/**
	 * Проверить и исправить номер автомобиля
	 */
	public Server checkCarNumber(Context context, String carnumber,
			File filecarphoteto) {
		Server servert = null;
		try {
			RequestParams param = new RequestParams();
			param.put("carnumber", carnumber);
			// The photo file is attached as a multipart part alongside the plain text fields.
			param.put("photo", filecarphoteto, "multipart/form-data");
			servert = createServerThread(context,
					"recognize_car_number", param);
		} catch (Exception ex) {
			if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
				licenseErrorDialog(context, "recognize_car_number");
		}
		return servert;
	}

	/**
	 * Сохранить на сервере фото контроля смены
	 */
	public Server addPhotoOnControl(Context context, String carnumber,
			File filecarphoteto, String typephoto) {
		Server servert = null;
		try {
			RequestParams param = new RequestParams();
			param.put("carnumber", carnumber);
			param.put("phototype", typephoto);
			param.put("photo", filecarphoteto, "multipart/form-data");
			servert = createServerThread(context, "add_car_photo", param);
		} catch (Exception ex) {
            if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
                licenseErrorDialog(context, "recognize_car_number");
        }
		return servert;
	}

	// #region Payments

	/**
	 * Create a new bill for a payment.
	 */
	public Server bill(Context context, String paySystemId, String sum) {
		Server server = null;
		RequestParams param = null;
		try {
			param = new RequestParams();
			// The sum is sent exactly as the caller formatted it, and "service" carries the
			// payment system id.
			param.put("sum", sum);
			param.put("service", paySystemId);
			server = createServerThread(context, "bill", param);

		} catch (Exception ex) {
            if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
                licenseErrorDialog(context, "bill");
        }
		return server;
	}

	/**
	 * Uploads a GPS track file. Because of isRunOnce, a key error here shows the dialog at most
	 * once.
	 */
	public Server sendGpsTrack(Context context, File filetrack) {
		Server servert = null;
		try {
			RequestParams param = new RequestParams();
			param.put("gpstrack", filetrack, "multipart/form-data");
			servert = createServerThread(context, "save_gps_track", param);
		} catch (Exception ex) {
            if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
                licenseErrorDialog(context, "save_gps_track");
        }
		return servert;
	}
	
	
	/**
	 * "get_paycontacts" is in excludedQueries, so this works without a key. Failures are only
	 * logged at level 2 and never show a dialog.
	 */
	public Server getPaymentSupportInfo(Context context) {
		Server servert = null;
		try {
			RequestParams param = new RequestParams();
			servert = createServerThread(context, "get_paycontacts", param);
		} catch (Exception ex) {
            LogUtil.log(2, ex.getMessage());
        }
		return servert;
	}

	/**
	 * Return the bills.
	 */
	public Bills[] getBills(Context context, DateTime datefrom, DateTime dateto) {
		// The result is parsed here, not returned as a Server. Null comes back on any failure,
		// including a response that is not a success. If the server's own message equals
		// BAD_USER_KEY, the dialog is shown as well.
		Bills[] bills = null;
		try {
			Server servert = null;
			RequestParams params = new RequestParams();
			// Both dates must not be null and are sent with milliseconds, unlike the
			// second-precision format used by getOrdersHistory.
			params.add("datefrom", datefrom.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"));
			params.add("dateto", dateto.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"));
			servert = createServerThread(context, "get_bills", params);
			if (servert.getServerResponce()) {
				bills = HttpResponceParser.parseBills(servert.getJsonString());
			} else {
				throw new Exception(
						(TextUtils.isEmpty(servert.getServerResponceMessage())) ? "Сервре не вернул ответ на запрос GET_BILLS"
								: servert.getServerResponceMessage());
			}
		} catch (Exception ex) {
			if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
				licenseErrorDialog(context, "get_payments");
		}
		return bills;
	}

    public Server getPaymentHistory(Context context, DateTime datefrom, DateTime dateto, String type) {
        Server servert = null;
        try {
            RequestParams params = new RequestParams();
            params.add("datefrom", datefrom.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"));
            params.add("dateto", dateto.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"));

            // An empty or null type omits the filter.
            if (!TextUtils.isEmpty(type))
                params.add("type", type);

            servert = createServerThread(context, "get_payments", params);

        } catch (Exception ex) {
            if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
                licenseErrorDialog(context, "get_payments");
        }

        return servert;
    }

	/**
	 * Return the payment systems.
	 */
	public PaymentSystem[] getPaymentSystems(Context context) throws Exception {
		// Unlike the other methods, any error other than a key error is rethrown to the caller. A
		// key error returns null after the dialog is shown.
		PaymentSystem[] paySystems = null;
		try {
			Server servert = null;
			RequestParams params = new RequestParams();
			servert = createServerThread(context,
					"get_paymentsystems", params);

			if (servert.getServerResponce()) {
				paySystems = HttpResponceParser
						.parsePaymentSystem(servert.getJsonString());
			} else {
				throw new Exception(
						(TextUtils.isEmpty(servert.getServerResponceMessage())) ? "Сервре не вернул ответ на запрос GET_PAYMENTSYSTEMS"
								: servert.getServerResponceMessage());
			}
		} catch (Exception ex) {
			if (ex.getMessage().equalsIgnoreCase(BAD_USER_KEY))
				licenseErrorDialog(context, "get_payments");
			else
				throw new Exception(ex);
		}
		return paySystems;
	}

	// #endregion

	// The key dialog for save_gps_track is shown only once
	boolean isRunOnce = false;

    /**
     * Does nothing until the client exists and is fully authorized. The dialog is posted to
     * BaseActivity.Instance's UI thread because the callers may run on other threads.
     */
    private void licenseErrorDialog(Context context, String request) {
		if(SeDiDriverClient.Instance == null || !SeDiDriverClient.IsFullAuthorized)
			return;
		if(request.equalsIgnoreCase("save_gps_track") && isRunOnce)
			return;
		if(request.equalsIgnoreCase("save_gps_track"))
			isRunOnce = true;

		// A final copy is taken so the anonymous Runnable and listeners can capture the context.
		final Context context1 = context;
		BaseActivity.Instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context1);
				alert.setMessage(context1.getString(R.string.msg_NeedUserKey));

				alert.setPositiveButton(context1.getString(R.string.Ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming opens SMS authorization so the driver can get a key.
								// Cancel only closes the dialog.
								new SmsAuthorizationDialog(context1, false)
										.Show();
								dialog.dismiss();
							}
						});
				alert.setNegativeButton(context1.getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alert.create().show();
			}
		});

	}
}
