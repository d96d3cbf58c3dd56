/*
 * Pairs a distance tariff part with an optional rate allowance, the distance covered so far and
 * any return-travel discount, for one track point. The free distance is not set by the constructor
 * and stays 0 until SetFreeDistance is called. Equality and hashing use only the distance part and
 * the allowance, so points with the same tariff and allowance compare equal whatever their
 * distances or discount.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.taximeter.service_type.TravelDistance;

public class TravelDistancePoint {
    private TravelDistance m_travelDistance;
    private RateAllowance m_rateAllowance;
    /**
     * Distance covered, as given at construction; nothing here changes it afterwards.
     */
    private double m_elapsedDistance;
    private double m_freedDistance;
    private ReturnTravelDiscount m_returnTravelDiscount;

    public TravelDistancePoint(TravelDistance travelDistance, RateAllowance rateAllowance, ReturnTravelDiscount returnTravelDiscount,
                               double elapsedDistance) {

        // Rejected early because equals, hashCode, GetDetails and GetTravelDistanceCost all
        // dereference it.
        if (travelDistance == null) {
            throw new NullPointerException("travelDistance");
        }

        m_travelDistance = travelDistance;
        m_rateAllowance = rateAllowance;
        m_elapsedDistance = elapsedDistance;
        m_returnTravelDiscount = returnTravelDiscount;
    }

    public double GetElapsedDistance() {
        return m_elapsedDistance;
    }

    public double GetFreeDistance() {
        return m_freedDistance;
    }

    public void SetFreeDistance(double value) {
        m_freedDistance = value;
    }

    /**
     * Cost of the allowance when one is attached; 1 otherwise.
     */
    public double GetRate() {
        return m_rateAllowance != null
                ? m_rateAllowance.GetCost()
                : 1;
    }

    public TravelDistance GetTravelDistance() {
        return m_travelDistance;
    }

    public double GetTravelDistanceCost() {
        return m_travelDistance.GetCost();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }

        if (o == null || getClass() != o.getClass()){
            return false;
        }

        TravelDistancePoint that = (TravelDistancePoint) o;

        if (!m_travelDistance.equals(that.m_travelDistance)){
            return false;
        }

        // Reached only when at least one side has an allowance; no allowance here while the other
        // side has one gives false.
        if (m_rateAllowance != null || that.m_rateAllowance != null) {

            if (m_rateAllowance == null && that.m_rateAllowance != null){
                return false;
            }

            if (!m_rateAllowance.equals(that.m_rateAllowance)){
                return false;
            }
        }

        return true;
    }

    /**
     * Combines the same fields equals compares, adding the allowance only when present, so equal
     * points hash equally.
     */
    @Override
    public int hashCode() {
        int result = m_travelDistance.hashCode();
        if (m_rateAllowance != null){
            result = result * 31 + m_rateAllowance.hashCode();
        }
        return result;
    }

    public String GetDetails() {
        return m_travelDistance.GetDetails();
    }

    /**
     * Empty when no allowance is attached.
     */
    public String GetRateDetails() {
        return m_rateAllowance != null ? m_rateAllowance.GetDetails() : "";
    }



    public ReturnTravelDiscount GetReturnTravelDiscount() {
        return m_returnTravelDiscount;
    }
}
