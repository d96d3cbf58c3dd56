package sedi.android.net.transfer_object;

/**
 * Outcome of taking an order, received by name.
 */
public enum OrderConfirmationResult {
    Ok,
    OrderOnExchangeCanBeTakenByAuctionOnly,
    DriverNotFound,
    OrderNotFound,
    DriverHasNoLicence
}
