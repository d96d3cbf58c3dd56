/*
 * Records a single fixed charge whose final amount is computed once, in the constructor: the
 * charge's cost times the optional rate multiplier, reduced by an optional return-trip percentage
 * discount. The constructor also marks the passed charge as used, which changes the caller's
 * object. After that, the getters only return the stored amount, the driver status and detail
 * strings.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;

public class OneTimeCostPoint {

    /**
     * This field is public and is computed only at construction, so later changes to the rate
     * allowance or discount objects do not change it.
     */
    public  double        m_cost;
    private OneTimeCost   m_oneTimeCost;
    private RateAllowance m_rateAllowance;
    private TrackDriverStatus m_driverStatus;

    private ReturnTravelDiscount m_returnTravelDiscount;

    public OneTimeCostPoint(
            OneTimeCost oneTimeCost,
            RateAllowance rateAllowance,
            ReturnTravelDiscount returnTravelDiscount,
            TrackDriverStatus driverStatus
    ) {
        super();

        if (oneTimeCost == null) throw new NullPointerException("oneTimeCost");

        m_oneTimeCost = oneTimeCost;
        oneTimeCost.SetUsed(true);

        double cost = oneTimeCost.GetCost();
        // A null allowance gives a neutral rate of 1.0.
        double rate = (rateAllowance != null) ? rateAllowance.GetCost() : 1.0f;

        m_cost        = cost * rate;
        m_rateAllowance = rateAllowance;
        m_driverStatus = driverStatus;

        // The return travel discount is a percentage of the cost
        if ((returnTravelDiscount != null) && (returnTravelDiscount.GetCost() > 0f)) {
            // Zero or negative discounts are skipped. For example, a cost of 200 at rate 1.5 gives
            // 300, and a discount of 10 removes 30, leaving 270.
            m_cost -= m_cost * (returnTravelDiscount.GetCost()/100f);
        }

        m_returnTravelDiscount = returnTravelDiscount;
    }

    public double GetCost() {
        return m_cost;
    }

    public TrackDriverStatus GetDriverStatus() {
        return m_driverStatus;
    }

    public String GetDetails() {
        return m_oneTimeCost.GetDetails();
    }

    public String GetRateDetails() {
        return m_rateAllowance != null ? m_rateAllowance.GetDetails() : "";
    }

    public String GetDiscountDetails() {
        // Returns an empty string when no discount was given.
        return m_returnTravelDiscount != null ? m_returnTravelDiscount.GetDetails() : "";
    }
}
