/*
 * Holds an order offer that toBourserOrder converts into a BourseOrderInfo. An empty or null
 * ExternalSystemName makes a BourseOrder; any other name makes an ExternalOrder. The cost, group,
 * exchange, percent and coupon values are passed on only in the first case.
 */
package sedi.android.net.transfer_object;

import android.text.TextUtils;

import org.joda.time.DateTime;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.utils.Utils;

public class OfferOrder {
    public int OrderId;
    public String OfferOrderMessage;
    public DateTime OrderTime;
    public LatLong [] Route;
    public OrderType Type;
    public String ExternalSystemName;
    /**
     * Starts at -1 unless set from received data.
     */
    public int MinAllowedPercentForGreenOrder = -1;
    public boolean HideOffer;
    public boolean WasNotise;
    public double Distance;
    /**
     * A zero or negative distance reads as 0, so -3.2 gives 0.
     */
    public double getRouteLenght(){
        return Distance > 0 ? Distance : 0;
    }
    public double Cost;
    public int CouponDiscount;
    public boolean IsDriverGroupOrder;
    public boolean IsBourseOrder;
    public boolean IsCashlessOrder;

    public String StartAuctionWithholding;
    public String TakeWithholding;


    /**
     * Passes keys 5 and 4 of the offer message, extracted by Utils.GetTextByKey, to the
     * constructor. Key 5 is also set as the customer address, and fixed-cost taking is always
     * switched on.
     */
    public BourseOrderInfo toBourserOrder() {
        BourseOrderInfo bourseOrderInfo = new BourseOrderInfo(
                this.OrderId,
                this.OfferOrderMessage,
                Utils.GetTextByKey(this.OfferOrderMessage, 5),
                Utils.GetTextByKey(this.OfferOrderMessage, 4),
                TextUtils.isEmpty(this.ExternalSystemName) ? BourseOrderType.BourseOrder : BourseOrderType.ExternalOrder,
                this.Type);

        bourseOrderInfo.SetCustomerAddress(Utils.GetTextByKey(this.OfferOrderMessage, 5));
        bourseOrderInfo.SetOrderTime(this.OrderTime);
        bourseOrderInfo.SetOrderGeopoint(this.Route);
        // Passes the raw Distance, not the clamped value from getRouteLenght, so a negative
        // distance goes through unchanged.
        bourseOrderInfo.setRouteLenght(this.Distance);
        bourseOrderInfo.SetTakeFixedCost(true);
        bourseOrderInfo.SetOfferOrderMessage(this.OfferOrderMessage);
        bourseOrderInfo.SetExternalOrderType(this.ExternalSystemName);

        bourseOrderInfo.TakeWithholding = this.TakeWithholding;
        bourseOrderInfo.StartAuctionWithholding = this.StartAuctionWithholding;
        bourseOrderInfo.SetCashlessOrder(this.IsCashlessOrder);
        if (TextUtils.isEmpty(this.ExternalSystemName)) {
            bourseOrderInfo.setCost(this.Cost);
            bourseOrderInfo.SetOrderDriverGroup(IsDriverGroupOrder);
            bourseOrderInfo.SetIsBourseOrder(IsBourseOrder);
            bourseOrderInfo.SetMinAllowedPercentForGreenOrder(MinAllowedPercentForGreenOrder);
            bourseOrderInfo.setCouponDiscount(CouponDiscount);
        }
        return bourseOrderInfo;
    }

}
