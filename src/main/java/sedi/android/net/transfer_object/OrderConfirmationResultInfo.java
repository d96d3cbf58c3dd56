package sedi.android.net.transfer_object;

import sedi.android.consts.ClientStatus;

/**
 * Reply to ConfirmOrder and ConfirmExternalOrder: the outcome, the taken order (may be null) and
 * the driver's current order id and status after it.
 */
public class OrderConfirmationResultInfo {
    public OrderConfirmationResult Result;
    public MobileOrderInfo OrderInfo;
    public int CurrentOrderId;
    public ClientStatus NewStatus;
}
