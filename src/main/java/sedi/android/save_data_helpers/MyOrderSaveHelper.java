/*
 * Saves the driver's orders from OrderManager along with the current order id and client status,
 * and restores them. Save gathers the data on the caller's thread and leaves the file write to
 * SaveObjectHelper. Load adds each stored order with a null second argument, then sets the current
 * id and status.
 */
package sedi.android.save_data_helpers;

import java.util.Vector;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ToastHelper;

public class MyOrderSaveHelper {
    public final static String FileName = "ActiveOrders.bf";

    public MobileOrderInfo[] Orders;
    public int CurrentOrderId;
    public ClientStatus Status;

    public static synchronized void Save() {
        try {
            MobileOrderInfo[] orders = OrderManager.getInstance().getAllOrders();

            // Every order is copied; none is filtered out.
            Vector<MobileOrderInfo> ordersNoAuction = new Vector<MobileOrderInfo>();
            for (MobileOrderInfo order : orders) {
                ordersNoAuction.add(order);
            }

            MyOrderSaveHelper data = new MyOrderSaveHelper();

            data.Orders = ordersNoAuction.toArray(new MobileOrderInfo[ordersNoAuction.size()]);
            data.CurrentOrderId = OrderManager.getInstance().getCurrentOrderId();
            data.Status = OrderManager.getInstance().getCurrentStatus();

            // No delete comes first; the new file takes the old name through SaveObjectHelper's
            // rename of its temp file.
            SaveObjectHelper.Save(data, FileName);

        } catch (Exception ex) {
            ToastHelper.showError(90, ex);
        }
    }

    public static void Load() {
        try {
            MyOrderSaveHelper data = (MyOrderSaveHelper) SaveObjectHelper.Load(FileName, MyOrderSaveHelper.class);

            if (data != null && data.Orders != null) {
                for (MobileOrderInfo order : data.Orders) {
                    OrderManager.getInstance().addOrder(order, null);
                }

                // The id and status are set after all orders are added, and only when the file
                // held an order array.
                OrderManager.getInstance().setCurrentOrderId(data.CurrentOrderId);
                OrderManager.getInstance().setClientStatus(data.Status);
            }
        } catch (Exception ex) {
            ToastHelper.showError(89, ex);
        }
    }
}
