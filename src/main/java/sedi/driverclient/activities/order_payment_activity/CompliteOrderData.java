package sedi.driverclient.activities.order_payment_activity;

import sedi.android.net.transfer_object.ReasonChangeCost;

/**
 * What OrderComplteActivity hands to OrderManager.compliteOrder: the order, its final cost, why
 * the cost differs from the order's own, the taximeter details and whether the card is used.
 */
public class CompliteOrderData {

    private final int mOrderId;
    private final double mCost;
    private final ReasonChangeCost mChangeCost;
    private final String mTaximeterDetail;
    private final boolean mUseCard;

    public CompliteOrderData(int orderId, double cost, ReasonChangeCost changeCost, String taximeterDetail, boolean useCard) {
        mOrderId = orderId;
        mCost = cost;
        mChangeCost = changeCost;
        mTaximeterDetail = taximeterDetail;
        mUseCard = useCard;
    }

    public boolean isUseCard() {
        return mUseCard;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public double getCost() {
        return mCost;
    }

    public ReasonChangeCost getChangeCost() {
        return mChangeCost;
    }

    public String getTaximeterDetail() {
        return mTaximeterDetail;
    }
}
