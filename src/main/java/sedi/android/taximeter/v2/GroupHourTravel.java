/*
 * Adds up hour-priced travel points into one charge. The first point fixes the rate, the
 * RoundHours threshold and the amount unit. Each Add accumulates elapsed and free hours and then
 * recomputes the whole cost from those totals.
 */
package sedi.android.taximeter.v2;

import sedi.android.utils.Utils;

public class GroupHourTravel {
    private HourTravelPoint m_hourTravelPoint;
    private double m_freeHours = 0;
    private double m_totalHours = 0;
    private double m_rate = 0;
    private double m_cost = 0;

    public HourTravelPoint GetHourTravelPoint() {return m_hourTravelPoint; }

    public GroupHourTravel(HourTravelPoint hourTravelPoint) {
        if(hourTravelPoint == null) throw new NullPointerException("hourTravelPoint");
        m_hourTravelPoint = hourTravelPoint;
        // A missing rate allowance gives a rate of 1.0.
        m_rate = m_hourTravelPoint.GetRateAllowance() != null ? m_hourTravelPoint.GetRateAllowance().GetCost() : 1.0d;
        Add(m_hourTravelPoint);
    }


    public double GetFreeHours() {return Utils.Round(m_freeHours, 2); }

    public double GetTotalHours() {return Utils.Round(m_totalHours, 2); }

    public double GetRate() { return m_rate; }

    public double GetCost() { return m_cost; }

    public void Add(HourTravelPoint travelPoint) {
        m_freeHours += travelPoint.GetFreeHours();
        m_totalHours += travelPoint.GetElapsedHours();
        // Uses the two-decimal rounded totals from the getters, and clamps the result at zero.
        double paidHours = Utils.Max(GetTotalHours() - GetFreeHours(), 0d);

        // The RoundHours cost is used as a minute threshold. With 2.5 paid hours (150 min), the
        // hours are floored to 2; the remainder of 30 min is at least a threshold of 20, so the
        // result becomes 3. With a threshold of 40 it stays at 2.
        if(m_hourTravelPoint.GetRoundHours() != null && m_hourTravelPoint.GetRoundHours().GetCost() > 0) {
            // The cast drops any fraction of the threshold.
            int roundValue = (int) m_hourTravelPoint.GetRoundHours().GetCost();

            double paidMinutes = paidHours * 60;

            paidHours = Utils.Floor(paidHours);

            if (paidMinutes % 60 >= roundValue)
                paidHours++;
        }

        // Rounds paid hours up to a multiple of the amount value. For example, 3 h with an amount
        // of 2 becomes 4 h.
        if(paidHours % m_hourTravelPoint.GetHourTravel().GetAmountParameter().GetValue() != 0) {
            paidHours = Utils.Ceiling(paidHours / m_hourTravelPoint.GetHourTravel().GetAmountParameter().GetValue()) *
                    m_hourTravelPoint.GetHourTravel().GetAmountParameter().GetValue();
        }

        // The cost is the per-amount price times the paid hours times the rate, rounded to 2
        // decimals.
        m_cost = Utils.Round(travelPoint.GetHourTravel().GetCost() / travelPoint.GetHourTravel().GetAmountParameter().GetValue() * paidHours * m_rate, 2);

    }
    
    public String GetFreeHoursDetails() {
        return m_freeHours > 0.0d ? String.format("(%1$sч включено в минималку)", Utils.Round(m_freeHours, 2)) : "";
    }

    public String GetHoursTravelDetails() {
        return m_hourTravelPoint.GetDetails();
    }

    public String GetRoundHoursDetails() {
        return m_hourTravelPoint.GetRoundHours() != null ? m_hourTravelPoint.GetRoundHours().GetDetails() : "";
    }

    public String GetRateDetails() {
        return m_hourTravelPoint.GetRateAllowance() != null ? m_hourTravelPoint.GetRateAllowance().GetDetails() : "";
    }
}
