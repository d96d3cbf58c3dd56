package sedi.android.net.transfer_object;

import sedi.android.consts.ClientStatus;

/**
 * Reply to CancelAlarm: the driver's current order id and the status to return to.
 */
public class ClientStatusResult {
    public int OrderId;
    public ClientStatus ClientStatus;
}
