/*
 * Adds up per-minute travel points for one driver status into a single charge. The rate, the
 * discount, the RoundHours threshold and the amount unit all come from the first point. Each Add
 * accumulates minutes and recomputes the cost from the totals, applying hour rounding, then amount
 * rounding, then the percentage discount.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.utils.Utils;

public class GroupMinuteTravelPoint {
    private MinuteTravelPoint m_minuteTravelPoint;
    private double m_freeMinutes;
    private double m_totalMinutes;
    private TrackDriverStatus m_driverStatus;
    private double m_cost;
    private double m_discount;

    public GroupMinuteTravelPoint(MinuteTravelPoint minuteTravelPoint, TrackDriverStatus driverStatus) {
        if (minuteTravelPoint == null)
            throw new NullPointerException("minuteTravelPoint");

        m_minuteTravelPoint = minuteTravelPoint;
        m_driverStatus = driverStatus;
        // The discount is a percentage taken only from the first point; 0 means no discount.
        m_discount = m_minuteTravelPoint.GetTravelDiscount() != null
                ? minuteTravelPoint.GetTravelDiscount().GetCost() : 0;

        Add(minuteTravelPoint);
    }

    public void Add(MinuteTravelPoint travelPoint) {
        m_freeMinutes += travelPoint.GetFreeMinutes();
        m_totalMinutes += travelPoint.GetElapsedMinutes();

        // Free minutes beyond the elapsed total never make the paid time negative.
        Double paidMinutes = Math.max(m_totalMinutes - m_freeMinutes, 0d);

        // Paid time is rounded to whole hours by a minute threshold. For example, 130 min with a
        // threshold of 15 gives floor 2 h; the remainder of 10 is below 15, so the result is 120
        // min.
        if(m_minuteTravelPoint.GetRoundHours() != null && m_minuteTravelPoint.GetRoundHours().GetCost() > 0) {
            int roundValue = (int) m_minuteTravelPoint.GetRoundHours().GetCost();

            Double paidHours = Math.floor(paidMinutes / 60);

            if (paidMinutes % 60 >= roundValue)
                paidHours++;

            paidMinutes = paidHours * 60;
        }

        // Amount rounding is skipped when the amount is disabled or equal to 1. For example, 7 min
        // with an amount of 5 becomes ceil(1.4)*5, which is 10 min.
        if(m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().IsEnabled() && m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue() != 1 && paidMinutes % m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue() != 0) {
            paidMinutes = Math.ceil(paidMinutes / m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue()) * m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue();
        }

        // The price per amount is turned into a per-minute price, then multiplied by the paid
        // minutes and the first point's rate.
        Double costRaw = paidMinutes * (m_minuteTravelPoint.GetMinuteTravel().GetCost() / m_minuteTravelPoint.GetMinuteTravel().GetAmountParameter().GetValue()) * GetRate();
        if(m_discount > 0) {
            // A discount of 10 leaves 90% of the raw cost.
            costRaw = costRaw - (costRaw * (m_discount / 100));
        }

        m_cost = Utils.Round(costRaw, 2);
    }

    /**
     * The rate is always the first point's rate, even after more points are added.
     */
    public double GetRate() { return m_minuteTravelPoint.GetRate(); }

    public double GetTotalMinutes() { return Utils.Round(m_totalMinutes, 2); }

    public double GetCost() { return m_cost; }

    public double GetFreeMinutes() { return Utils.Round(m_freeMinutes, 2);}

    public MinuteTravelPoint GetMinuteTravelPoint() { return m_minuteTravelPoint; }

    public String GetFreeMinutesDetails() {
        return GetFreeMinutes() > 0.0 ? String.format("(%1$sмин включено в минималку)", GetFreeMinutes()) : "";
    }

    public String GetMinuteTravelDetails() {
        return m_minuteTravelPoint.GetDetails();
    }

    public String GetRateDetails() {
        return m_minuteTravelPoint.GetRateAllowanceDetails();
    }

    public TrackDriverStatus GetDriverStatus() { return m_driverStatus; }

    public String GetDiscountDetails() {
        return m_minuteTravelPoint.GetReturnTravelDiscount() != null ? m_minuteTravelPoint.GetReturnTravelDiscount().GetDetails() : "";
    }

    public String GetRoundHoursDetails() { return m_minuteTravelPoint.GetRoundHours() != null ? m_minuteTravelPoint.GetRoundHours().GetDetails() : ""; }
}
