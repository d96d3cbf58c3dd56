package sedi.android.subscription;

/**
 * Kind of a subscription for orders: rush orders or preliminary ones. Sent by name.
 */
public enum DriverSubscriptionForOrderType {
    Rush,
    Preliminary
}
