/*
 * Saves the bourse orders kept by BourseManager to one file and loads them back. Save runs through
 * AsyncAction: it deletes the old file, drops down and up auction orders and hands the rest to
 * SaveObjectHelper.Save. Load runs on the caller's thread and adds back only orders whose time has
 * not passed.
 */
package sedi.android.save_data_helpers;

import java.util.Vector;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;

public class MobileOrderSaveHelper {
    public final static String FileName = "MobileOrder.bf";

    public BourseOrderInfo[] Orders;

    public static synchronized void Save() {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                try {
                    SaveObjectHelper.Delete(FileName);

                    BourseOrderInfo[] orders = BourseManager.getInstance().GetAllOrders();
                    // With no orders at all nothing is written and the deleted file stays gone, so
                    // Load restores none; if every order is an auction, an empty array is still
                    // saved.
                    if (orders.length >= 1) {
                        Vector<BourseOrderInfo> ordersNoAuction = new Vector<BourseOrderInfo>();
                        for (BourseOrderInfo order : orders) {
                            if (order.GetBourseOrderType() != BourseOrderType.DownAuction
                                    && order.GetBourseOrderType() != BourseOrderType.UpAuction) {
                                ordersNoAuction.add(order);
                            }
                        }

                        MobileOrderSaveHelper data = new MobileOrderSaveHelper();

                        data.Orders = ordersNoAuction.toArray(new BourseOrderInfo[ordersNoAuction
                                .size()]);

                        SaveObjectHelper.Save(data, FileName);
                    }
                } catch (Exception ex) {
                    ToastHelper.showError(88, ex);
                }
                return null;
            }
        });
    }

    public static void Load() {
        try {
            MobileOrderSaveHelper data = (MobileOrderSaveHelper) SaveObjectHelper.Load(FileName,
                    MobileOrderSaveHelper.class);

            if (data != null && data.Orders != null) {
                for (BourseOrderInfo order : data.Orders) {
                    // An order timed now or later is added back, and earlier ones are skipped
                    // without any message.
                    if (!order.GetOrderTime().isBeforeNow()) {
                        BourseManager.getInstance().addOrder(order);
                    }
                }
            }
        } catch (Exception ex) {
            ToastHelper.showError(87, ex);
        }
    }

}
