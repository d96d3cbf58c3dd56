package sedi.android.net.transfer_object;

/**
 * Outside system an order came from. Orders of the company itself have no source system (null).
 */
public enum ExternalSystem {
    YandexTaxi
}
