/*
 * Holds one driver subscription for orders: addresses, search points with radii, cost settings,
 * time window, type and source system. SubscriptionManager keys it by SubscriptionId, sorts by
 * Type and checks TimeFrom and TimeTo for overlaps.
 */
package sedi.android.subscription;

import sedi.android.net.transfer_object.LatLong;

public class MobileDriverSubscriptionForOrder {

    /**
     * Defaults to -1, which SubscriptionManager.RemoveSubscription ignores, so an entry with this
     * id is never replaced by id.
     */
    public int SubscriptionId = -1;

    public int DriverId = 0;

    public String AddressString;

    public String AddressStringTo;

    public LatLong CoordinateToSearchFrom;

    public LatLong CoordinateToSearchTo;

    public int MinCost = 0;

    public int KilometerCost = 0;

    public int KmIncludedInMinCost = 0;

    public int MinuteCost = 0;

    public int MinutesToOrder;

    public String TimeFrom;

    public String TimeTo;

    public DriverSubscriptionForOrderType Type;

    public DriverSubscriptionForOrderSourceSystem SourceSystem;

    public boolean TurnedOn = true;
    
    public Double Radius;
    
    public Double DestinationPointRadius;

    public boolean OwnGroupOnly = false;

    public MobileDriverSubscriptionForOrder(){

    }
}
