/*
 * Plain holder of public fields for the driver client's starting state: balance and credit, active
 * order id, work phones, status, subscriptions, filter, driver orders, URLs and feature flags. It
 * has no behaviour. Code using it reads and writes the fields directly, and unset fields keep Java
 * defaults (0, false, null).
 */
package sedi.android.net.remote_command;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.configuration.MobileDriverFilter;

public class DriverClientInitializationData {
    public int GpsFilterRagius;
    public double AllowableDistanceForChangeRoute;
    public double Balance;
    public double Credit;
    public int ActiveOrderId;
    public String[] WorkPhones;
    public boolean ForcedStartTaximeter;
    public boolean UseShortSettings;
    public boolean DriverNeedIndicatesTimeOfFilingCar;
    public String CustomerAndroidAppUrl;
    public String SeDiApiUrl;
    public ClientStatus Status;
    public MobileDriverSubscriptionForOrder[] Subscriptions;
    public MobileDriverFilter DriverFilter;
    public int MinutesToUnlockOrderOffers;
    public MobileOrderInfo[] DriverOrders;
    public YandexAuthorizationDriverData YandexAuthorizationData;
}
