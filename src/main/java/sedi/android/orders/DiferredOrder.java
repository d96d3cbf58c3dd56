package sedi.android.orders;

import sedi.android.consts.ClientStatus;

/**
 * An order id and driver status put aside while the taximeter runs, applied later by
 * SeDiDriverClient.InitDeferredOrder.
 */
public class DiferredOrder {
    private final int orderId;
    private final ClientStatus clientStatus;

    public DiferredOrder(int orderId, ClientStatus clientStatus) {
        this.orderId = orderId;
        this.clientStatus = clientStatus;
    }

    public int getOrderId() {
        return orderId;
    }

    public ClientStatus getClientStatus() {
        return clientStatus;
    }
}
