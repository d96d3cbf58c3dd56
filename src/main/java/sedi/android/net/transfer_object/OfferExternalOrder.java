/*
 * Holds an order offer from an external system, converted by toOffer into an OfferOrder.
 */
package sedi.android.net.transfer_object;

import org.joda.time.DateTime;

public class OfferExternalOrder {

    public int OrderId;
    public String OfferOrderMessage;
    public DateTime OrderTime;
    public LatLong [] Route;
    public OrderType Type;
    public String ExternalSystemName;
    public LatLong OrderGeoPoint;
    public boolean IsCashless;
    public boolean HideOffer;
    public double Distance;

    /**
     * Copies the matching fields and maps IsCashless to IsCashlessOrder; the Route array is
     * shared. OrderGeoPoint has no counterpart and is dropped. Cost, CouponDiscount and the group
     * and exchange flags stay at their defaults, and MinAllowedPercentForGreenOrder stays -1.
     */
    public OfferOrder toOffer() {
        OfferOrder originalOfferOrder = new OfferOrder();
        originalOfferOrder.OrderId = this.OrderId;
        originalOfferOrder.OfferOrderMessage = this.OfferOrderMessage;
        originalOfferOrder.OrderTime = this.OrderTime;
        originalOfferOrder.Route = this.Route;
        originalOfferOrder.Type = this.Type;
        originalOfferOrder.ExternalSystemName = this.ExternalSystemName;
        originalOfferOrder.HideOffer = this.HideOffer;
        originalOfferOrder.IsCashlessOrder = this.IsCashless;
        originalOfferOrder.Distance = this.Distance;
        return originalOfferOrder;
    }
}
