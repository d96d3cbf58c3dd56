/*
 * Adds up distance-priced travel points for one driver status into a single charge. The first
 * point fixes the tariff, the amount unit and the rate. Each Add accumulates total and free
 * distance and recomputes an unrounded cost, which GetCost rounds when it is read.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.utils.Utils;

public class GroupTravelDistancePoint {
    private TravelDistancePoint m_travelDistancePoint;
    private double m_totalDistance;
    private double m_freedDistance;
    private Double m_discount;
    private double m_cost;
    private TrackDriverStatus m_driverStatus;

    public GroupTravelDistancePoint(TravelDistancePoint travelDistancePoint,  TrackDriverStatus driverStatus) {
        if (travelDistancePoint == null)
            throw new NullPointerException("travelDistancePoint");

        m_travelDistancePoint = travelDistancePoint;
        m_driverStatus = driverStatus;
        Add(travelDistancePoint);
    }


    public void Add(TravelDistancePoint travelDistancePoint) {
        m_freedDistance += travelDistancePoint.GetFreeDistance();
        m_totalDistance += travelDistancePoint.GetElapsedDistance();

        // Free distance beyond the total gives zero paid distance, not a negative one.
        Double paidDistance = Math.max(m_totalDistance - m_freedDistance, 0d);

        // Amount rounding applies only when the amount is enabled and not equal to 1. For example,
        // 2.3 km with an amount of 0.5 becomes ceil(4.6)*0.5, which is 2.5 km.
        if(m_travelDistancePoint.GetTravelDistance().GetAmountParameter().IsEnabled() && m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue() != 1 && paidDistance % m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue() != 0) {
            paidDistance = Math.ceil(paidDistance / m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue()) * m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue();
        }

        Double costRaw = paidDistance * (m_travelDistancePoint.GetTravelDistance().GetCost() / m_travelDistancePoint.GetTravelDistance().GetAmountParameter().GetValue()) * GetRate();
        // Stored unrounded; rounding and the NaN guard happen in GetCost.
        m_cost = costRaw;
    }

    public double GetTotalDistance() {
        return Utils.Round(m_totalDistance, 2);
    }

    public double GetFreeDistance() {
        return Utils.Round(m_freedDistance, 2);
    }

    public double GetRate() {
        return m_travelDistancePoint.GetRate();
    }

    public double GetCost() {
        // A NaN cost is reported as 0; otherwise the cost is rounded to 2 decimals.
        return Double.isNaN(m_cost) ? 0 : Utils.Round(m_cost, 2);
    }

    public TravelDistancePoint GetTravelDistancePoint() {
        return m_travelDistancePoint;
    }

    public String GetTravelDistanceDetails() {
        return m_travelDistancePoint.GetDetails();
    }

    public String GetRateDetails() {
        return m_travelDistancePoint.GetRateDetails();
    }

    public String GetFreeDistanceDetails() {
        return GetFreeDistance() > 0.0 ? String.format("(%1$sкм включено в минималку)", GetFreeDistance()) : "";
    }

    public TrackDriverStatus GetDriverStatus() {
        return m_driverStatus;
    }

    public String GetDiscountDetails() { return m_travelDistancePoint.GetReturnTravelDiscount() != null ? m_travelDistancePoint.GetReturnTravelDiscount().GetDetails() : ""; }

}
