/*
 * Holds a singleton of handler methods, each annotated with RemoteCommandParametersInfo, whose
 * parameters list names the method's arguments in declaration order. Most handlers forward their
 * arguments to SeDiDriverClient or BourseManager, or post an event on SediBus, and many of them
 * turn failures into error toasts. Three handlers post their work to the main thread with
 * AsyncAction.runInMainThread. The rest run on whatever thread invokes them, so SendShowOrderIds
 * blocks its caller for one second.
 */
package sedi.android.net.remote_command;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.media.MediaHelper;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferExternalOrder;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.otto.Events.PhotocontrolEvent;
import sedi.android.otto.Events.SendOldCommandEvent;
import sedi.android.otto.Events.ServerInformationEvent;
import sedi.android.otto.SediBus;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.BourseManager;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.photo_control_activity.CarPhotoType;

public class ServerService {
    /**
     * volatile lets GetInstance use double-checked locking without exposing a half-built object.
     */
    private static volatile ServerService instance;

    public static ServerService GetInstance() {

        if (instance == null) {
            synchronized (ServerService.class) {
                if (instance == null) {
                    instance = new ServerService();
                }
            }
        }
        return instance;
    }

    public void LoginOnAnotherDevice() {
    }

    /**
     * The annotation lists the parameter names in the same order as the method signature.
     */
    @RemoteCommandParametersInfo(parameters = {"currentOrderId", "newStatus"})
    public void SetDriverState(int currentOrderId, ClientStatus newStatus) {
        SeDiDriverClient.Instance.SetDriverState(currentOrderId, newStatus);
    }

    @RemoteCommandParametersInfo(parameters = {"offerOrder"})
    public void SendOfferOrder(OfferOrder offerOrder) {
        BourseManager.getInstance().onOrderRecieved(offerOrder);
    }

    /**
     * A failure in the client call is shown as an error toast instead of propagating to the
     * invoker.
     */
    @RemoteCommandParametersInfo(parameters = {"order", "orderId", "currentOrderId", "newStatus", "message"})
    public void TransferOrderWithoutOffering(final MobileOrderInfo order, final int orderId, final int currentOrderId,
                                             final ClientStatus newStatus, final String message) {
        try {
            SeDiDriverClient.Instance.transferOrderWithoutOffering(order, orderId, currentOrderId, newStatus, message);
        } catch (Exception e) {
            ToastHelper.showError(69, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"orderId", "typeOrder", "orderMessage"})
    public void SendOrderIsNotYoursMessage(final int orderId, final OrderType typeOrder, final String orderMessage) {
        try {
            SeDiDriverClient.Instance.orderIsNotYoursReceived(orderId, orderMessage);
        } catch (Exception e) {
            ToastHelper.showError(68, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"message", "needRefreshOrder"})
    public void ChangeOrder(final String message, final boolean needRefreshOrder) {
        try {
            SeDiDriverClient.Instance.changeOrder(message, needRefreshOrder);
        } catch (Exception e) {
            ToastHelper.showError(58, e);
        }
    }

    /**
     * The empty annotation declares no parameters. The work is posted to the main thread, and
     * errors raised there become a toast.
     */
    @RemoteCommandParametersInfo
    public void OfferSendMessageToCustomer() {
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SeDiDriverClient.Instance.OfferSendMessageToCustomer();
                } catch (Exception e) {
                    ToastHelper.showError(62, e);
                }
            }
        });
    }

    @RemoteCommandParametersInfo(parameters = {"orderId"})
    public void RemoveBourseOrder(int orderId) {
        try {
            BourseManager.getInstance().removeOrder(orderId, false);
        } catch (Exception e) {
            ToastHelper.showError(64, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"auction"})
    public void AddAuction(final MobileAuction auction) {
        try {
            BourseManager.getInstance().addAuction(auction);
        } catch (Exception e) {
            ToastHelper.showError(57, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"auctionId", "externalSystem"})
    public void RemoveAuction(final int auctionId, final String externalSystem) {
        try {
            BourseManager.getInstance().removeAuction(auctionId, externalSystem);
        } catch (Exception e) {
            ToastHelper.showError(63, e);
        }
    }

    /**
     * Shows the result text as an alert on the current BaseActivity instance, with no error
     * handling around it.
     */
    @RemoteCommandParametersInfo(parameters = {"result"})
    public void IssueQiwiBillResult(String result) {
        AlertMessage.show(BaseActivity.Instance, result);
    }

    /**
     * Only forwards the raw command bytes on the bus; subscribers of SendOldCommandEvent do the
     * handling.
     */
    @RemoteCommandParametersInfo(parameters = {"command"})
    public void SendOldCommand(byte[] command) {
        SediBus.getInstance().post(new SendOldCommandEvent(command));
    }

    @RemoteCommandParametersInfo(parameters = {"offerExternalOrders"})
    public void SendOfferExternalOrders(OfferExternalOrder[] offerExternalOrders) {

        try {
            SeDiDriverClient.Instance.sendOfferExternalOrders(offerExternalOrders);
        } catch (Exception e) {
            ToastHelper.showError(66, e);
        }
    }

    /**
     * A null or empty id array leaves the external orders untouched.
     */
    @RemoteCommandParametersInfo(parameters = {"deletedIds"})
    public void DeleteExternalOrders(int[] deletedIds) {
        try {
            if (deletedIds != null && deletedIds.length > 0)
                BourseManager.getInstance().removeExternalOrders(deletedIds);
        } catch (Exception e) {
            ToastHelper.showError(60, e);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"orderId", "result"})
    public void ResultConfirmExternalOrder(final int orderId, final String result) {
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SeDiDriverClient.Instance.resultConfirmExternalOrder(orderId, result);
                } catch (Exception e) {
                    ToastHelper.showError(65, e);
                }
            }
        });
    }

    /**
     * The alert sound starts before the dialog and is stopped only in the OK handler. That handler
     * also opens the orders page and sends the confirmation, and an error reported for that reply
     * is shown as a toast.
     */
    @RemoteCommandParametersInfo(parameters = {"orderId", "message"})
    public void ConfirmOrderInWay(final int orderId, final String message) {
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                MediaHelper.GetInstance().playOrderAppointed(R.raw.sound_sirena, true);

                MessageBox.show(message, "", new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                        MediaHelper.GetInstance().stopOrderAppointed();

                        MainViewManager.GetInstance().ShowPage(PageType.OrdersPage);
                        ServerProxy.GetInstance().ConfirmOrderInWay(orderId, new IRemoteCallback() {
                            @Override
                            public void Callback(Exception ex, Object result) throws Exception {
                                if (ex != null)
                                    ToastHelper.showError(59, ex);
                            }
                        });
                    }
                }, false);
            }
        });
    }

    /**
     * Reconciles the local lists with the server's current ids after a one-second pause on the
     * calling thread. Example: orderIds {5, 7} with null externalOrderIds keeps only orders and
     * offers 5 and 7, requests the missing ones and clears all external orders. Then, if
     * GetAllOrders does not hold exactly 2 entries, a full updateOrders(false) follows.
     */
    @RemoteCommandParametersInfo(parameters = {"orderIds", "externalOrderIds"})
    public void SendShowOrderIds(int[] orderIds, int[] externalOrderIds) throws InterruptedException {
        int MILISECONDS = 1000;
        Thread.sleep(1 * MILISECONDS);
        // Null or empty means the server lists no orders, so every bourse order and every offer is
        // dropped.
        if (orderIds == null || orderIds.length == 0) {
            BourseManager.getInstance().RemoveAllOrders();
            OrdersOfferManager.RemoveAllOffer();
        } else {
            BourseManager.getInstance().RemoveAllExceptOrderIds(orderIds);
            OrdersOfferManager.RemoveAllExceptedIds(orderIds);
            BourseManager.getInstance().GetMissingOrders(orderIds);
        }

        if (externalOrderIds == null || externalOrderIds.length == 0) {
            BourseManager.getInstance().RemoveAllExternalOrders();
        } else {
            BourseManager.getInstance().RemoveAllExternalOrdersExceptOrderIds(externalOrderIds);
        }

        // Only counts are compared, so a local list with the right size but different ids does not
        // trigger a refresh.
        int countOrders = BourseManager.getInstance().GetAllOrders().length;
        int orderIdsCount = orderIds == null ? 0 : orderIds.length;
        int externalOrderIdsCount = externalOrderIds == null ? 0 : externalOrderIds.length;
        if (countOrders != orderIdsCount + externalOrderIdsCount) {
            SeDiDriverClient.Instance.updateOrders(false);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"dnsName", "port"})
    public void ChangeConnectToAnotherServer(String dnsName, int port) {
        SeDiDriverClient.Instance.ChangeConnectToAnotherServer(dnsName, port);
    }

    @RemoteCommandParametersInfo(parameters = {"canComplete"})
    public void SendOrderCardPaymentResult(boolean canComplete) {
        // The card order is completed only when canComplete is true; otherwise the driver just
        // gets a refusal message through an information event.
        if (canComplete) {
            OrderManager.getInstance().compliteCardOrder(SeDiDriverClient.Instance);
        } else {
            SediBus.getInstance().post(new ServerInformationEvent("Заказчик отказался произвести оплату картой."));
        }
    }

    @RemoteCommandParametersInfo(parameters = {"data"})
    public void Initialize(DriverClientInitializationData data) {
        // A null payload is ignored.
        if (data != null) {
            SeDiDriverClient.Instance.initialize(data);
        }
    }

    @RemoteCommandParametersInfo(parameters = {"allDriverSubscriptions"})
    public void UpdateSubscriptions(MobileDriverSubscriptionForOrder[] allDriverSubscriptions) {
        // Null is ignored; otherwise the subscriptions are added first, and the badge is refreshed
        // after them.
        if (allDriverSubscriptions != null) {
            SubscriptionManager.GetInstance().AddSubscriptions(allDriverSubscriptions);
            MainViewManager.GetInstance().updateButtonBadge();
        }
    }

    /**
     * A single string is given instead of an array, which Java accepts for a one-element array
     * attribute.
     */
    @RemoteCommandParametersInfo(parameters = "orderId")
    public void DeleteGreenOrder(int orderId) {
        BourseManager.getInstance().RemoveGreenOrder(orderId);
    }

    @RemoteCommandParametersInfo(parameters = {"messageText"})
    public void InformDriver(String messageText) {
        SediBus.getInstance().post(new ServerInformationEvent(messageText));
    }

    @RemoteCommandParametersInfo(parameters = {"message", "needPhotos"})
    public void NeedPhotoControl(String message, CarPhotoType[] needPhotos) {
        // Delivered as a PhotocontrolEvent on the bus; this class does not inspect the requested
        // photo types.
        SediBus.getInstance().post(new PhotocontrolEvent(message, needPhotos));
    }
}
