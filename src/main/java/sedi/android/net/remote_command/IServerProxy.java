/*
 * Declares the client's calls to the server: authorization and session checks, driver status and
 * GPS updates, order handling, auctions and bourse offers, payments, photos, messaging and
 * diagnostics. Most methods return void and deliver their answer later through an IRemoteCallback
 * whose type argument names the expected result. Several take a raw IRemoteCallback, and a few
 * take no callback, so the caller gets no reply. Ping and Authentication return their value
 * directly instead. Every method declares throws Exception, so callers must handle failures at the
 * call site.
 */
package sedi.android.net.remote_command;

import org.joda.time.DateTime;

import sedi.android.consts.ClientStatus;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsItem;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.ReasonChangeCost;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.DriverBadge;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.objects.MobileAuthenticationData;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.activities.payment_activity.QiwiWalletDetailedPaymentInfo;
import sedi.driverclient.activities.photo_control_activity.CarPhotoType;

public interface IServerProxy {
    /**
     * Raw callback: the signature fixes no result type, so the handler must cast whatever arrives.
     */
    void SendReadReceiveOrder(int orderId, IRemoteCallback callback) throws Exception;

    /**
     * Takes credentials explicitly, unlike Login, which takes only a callback expecting a
     * ShortNameInfo array.
     */
    void Authorization(String login, String password, IRemoteCallback<ShortNameInfo> callback) throws Exception;

    void Login(IRemoteCallback<ShortNameInfo[]> callback) throws Exception;

    void GetDriverFilter(IRemoteCallback<MobileDriverFilter> callback) throws Exception;

    void GetTariff2(IRemoteCallback<MobileTariffInfo> callback) throws Exception;

    /**
     * Takes no callback, so this signature gives the caller no result back.
     */
    void UpdateGpsData2(LatLong latLng, int altitude, String provider,
                        GPSStatus status, int numberSatellite, int batteryLevel) throws Exception;

    /**
     * The callback comes before amount and filter; keep this order when implementing or calling.
     */
    void GetQiwiPhoneForPaymentNew(IRemoteCallback<QiwiWalletDetailedPaymentInfo> callback, double amount, String filter) throws Exception;

    void TryCompleteOrderWithCard(int orderId, double cost, IRemoteCallback<Boolean> callback) throws Exception;

    void IssueQiwiBill(double amount) throws Exception;

    /**
     * Synchronous: unlike the callback methods, the long comes back as the return value.
     */
    long Ping(long timeStart, boolean isFull) throws Exception;

    void GetDistrictsByIds(int[] districtsIds, IRemoteCallback<DistrictM[]> callback) throws Exception;

    void GetDriverCompanyInfo(IRemoteCallback<MobileDriverRating> callback) throws Exception;

    void ConfirmOrderInWay(int orderId, IRemoteCallback callback) throws Exception;

    void TakeBourseOrder(int bourseOrderId, boolean isPermanently, IRemoteCallback callback) throws Exception;

    /**
     * The answer arrives as MobileAuthenticationData through the typed callback.
     */
    void GetAuthenticationData(String login, String imei, String mobileAppType, IRemoteCallback<MobileAuthenticationData> callback) throws Exception;

    void SendRegistrationData(String registrationData, IRemoteCallback<Boolean> callback) throws Exception;

    /**
     * The callback precedes orderId, the reverse of most order methods here.
     */
    void GetMobileDriverSubscriptionsForOrder(IRemoteCallback callback, int orderId) throws Exception;

    void GetDriverBadge(IRemoteCallback<DriverBadge> callback) throws Exception;

    void RemoveDriverFromDevice() throws Exception;

    void ChangeMobileDriverSubscriptionForOrder(int orderId,
                                                MobileDriverSubscriptionForOrder newSubscription) throws Exception;

    void RequestPhotoControl() throws Exception;

    void GetCarPhotoId(CarPhotoType carPhotoType, IRemoteCallback<Integer> callback) throws Exception;

    void SendSms(String phone, String text, IRemoteCallback<Boolean> callback) throws Exception;

    /**
     * Passes the driver id, session key, current status, order ids and server IP; a Boolean comes
     * back through the callback.
     */
    void CheckSession(int driverId, String sessionKey,
                      ClientStatus driverState, Integer[] orderIds, String serverIp, IRemoteCallback<Boolean> callback) throws Exception;

    void SendMessageForRoule(UserRoleType roule, String text) throws Exception;

    /**
     * Synchronous, like Ping: the boolean is returned directly.
     */
    boolean Authentication(String key) throws Exception;

    void SaveDriverFilter(MobileDriverFilter filter, IRemoteCallback callback) throws Exception;

    void SetOrderStatus(int orderId, OrderStatus status, IRemoteCallback<Boolean> callback) throws Exception;

    void GetFineSumRangeForRefusalOfOrder(int orderId, IRemoteCallback callback) throws Exception;

    void RefuseDriverOrder(int orderId, IRemoteCallback<Boolean> callback) throws Exception;

    /**
     * Order ids are boxed Integer[], as in CheckSession, while GetDistrictsByIds takes int[].
     */
    void LoadBourseOrderOffers(int cityId, Integer[] orderIds,
                               IRemoteCallback<OfferOrder[]> callback) throws Exception;

    void GetAllDriverOrders(IRemoteCallback<MobileOrderInfo[]> callback) throws Exception;

    /**
     * The callback comes first, then the registration data.
     */
    void RegisterNewOrder(IRemoteCallback<Boolean> callback, DriverOrderRegistration registration) throws Exception;

    void ConfirmOrder(int orderId, int driverId, IRemoteCallback<OrderConfirmationResultInfo> callback) throws Exception;

    void UpdateDriverState() throws Exception;

    /**
     * The callback comes first, then orderId and driverId, unlike ConfirmOrder, which ends with
     * its callback.
     */
    void MakeOrderOffer(IRemoteCallback callback, int orderId, int driverId) throws Exception;

    void CancelQiwiWalletBill(int walletBillno, IRemoteCallback<Boolean> callback) throws Exception;

    void SetPhoto(byte[] photo, IRemoteCallback callback) throws Exception;
    /**
     * Has the same signature as ICommandSender.SendOldCommand, although this interface does not
     * extend it.
     */
    void SendOldCommand(byte[] commandData) throws Exception;

    void RefuseOrderOffer(int orderId, IRemoteCallback<Boolean> callback) throws Exception;

    void CheckDriverAndCorrectServer(String deviceId, IRemoteCallback<MobileAuthenticationInfo> callback) throws Exception;

    void SendStatus(ClientStatus status, IRemoteCallback<Boolean> callback) throws Exception;

    /**
     * The callback comes first; the two times are Joda-Time DateTime values.
     */
    void SaveEventDurationCallDriverToCustomer(IRemoteCallback callback, String phone, int customerId, int cost, DateTime dateTimeConnection, DateTime dateTimeEndConversation) throws Exception;

    void CancelAlarm(IRemoteCallback<ClientStatusResult> callback) throws Exception;

    void CompleteOrderWithCard(int orderId, double totalPrice, ReasonChangeCost costReason, IRemoteCallback callback) throws Exception;

    void ConfirmExternalOrder(int orderId, String externalOrderId, int externalOrderState, IRemoteCallback<OrderConfirmationResultInfo> callback) throws Exception;

    void LoadAuctions(int cityId, IRemoteCallback<MobileAuction[]> callback) throws Exception;

    void MakeAuctionOfferNew(int orderId, double price, AuctionUnit units, String comment, IRemoteCallback<AuctionOfferResult> callback) throws Exception;

    void GetCars(int userId, String filter, IRemoteCallback<ShortCarInfo[]> callback) throws Exception;

    /**
     * Differs from CompleteOrderWithCard by the extra extraCost string and a typed Boolean
     * callback.
     */
    void CompleteOrder(int orderId, double totalPrice, ReasonChangeCost costReason, String extraCost, IRemoteCallback<Boolean> callback) throws Exception;

    /**
     * No callback, like UpdateGpsData2.
     */
    void ChangeOrderRouteEvent(int orderId, RouteChangeType routeChangeType) throws Exception;

    void SendMessageToCustomer(IRemoteCallback<Boolean> callback) throws Exception;

    void SendServiceDiagnosticsData(ServiceDiagnosticsItem[] diagnosticData) throws Exception;
}
