/*
 * Lists the source systems that an order subscription can be limited to.
 */
package sedi.android.subscription;

public enum DriverSubscriptionForOrderSourceSystem {

    All,

    Sedi,

    Yandex,
}
