package sedi.driverclient.services;

import android.content.Context;
import android.graphics.Bitmap;

import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.http_server_client.HttpResponceParser;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.Server;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.DriverBadge;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/**
 * Server requests of the balance and badge screens that keep their results for the app: the
 * payment support contacts in prefs and the driver's badge in SeDiDriverClient.
 */
public class DriverService {

    private static final DriverService sInstance = new DriverService();

    private DriverService() {
    }

    public static DriverService getInstance() {
        return sInstance;
    }

    /**
     * Fetches the payment support contacts in the background and stores them in the prefs that
     * the balance screen reads. Without an answer the stored values stay.
     */
    public void updatePaymentSupportData(final Context context) {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                Server server = HttpServerManager.GetInstance().getPaymentSupportInfo(context);
                if (server == null || !server.getServerResponce())
                    return null;
                String[] contacts = HttpResponceParser.parseSupportContats(server.getJsonString());
                if (contacts != null) {
                    Prefs.setValue("PAYMENT_MANAGER_MAIL", contacts[0]);
                    Prefs.setValue("PAYMENT_MANAGER_PHONE", contacts[1]);
                    Prefs.setValue("PAYMENT_MANAGER_WORK_TIME", contacts[2]);
                }
                return null;
            }
        });
    }

    /** Asks the server for the badge, keeps it as the driver's current one and hands it on. */
    public void updateDriverBadge(final IRemoteCallback<DriverBadge> callback) {
        try {
            ServerProxy.GetInstance().GetDriverBadge(new IRemoteCallback<DriverBadge>() {
                @Override
                public void Callback(Exception ex, DriverBadge driverBadge) throws Exception {
                    if (ex == null && driverBadge != null)
                        SeDiDriverClient.Instance.setDriverBadge(driverBadge);
                    callback.Callback(ex, driverBadge);
                }
            });
        } catch (Exception e) {
            try {
                callback.Callback(e, null);
            } catch (Exception callbackError) {
                LogUtil.log(callbackError);
            }
        }
    }

    /** Hands the bitmap to the feedback on the UI thread, after the work already queued. */
    public void getBitmap(final Bitmap bitmap, IActionFeedback<Bitmap> feedback) {
        AsyncAction.run(new IFunc<Bitmap>() {
            @Override
            public Bitmap Func() throws Exception {
                return bitmap;
            }
        }, feedback);
    }
}
