package sedi.android.orders;

/**
 * Whether the driver may change an order's cost when completing it. Received by name; null means
 * no change is allowed.
 */
public enum CostChangePermission {
    Allow,
    AllowToIncrease
}
