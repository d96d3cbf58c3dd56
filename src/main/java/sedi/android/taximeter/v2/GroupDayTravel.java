/*
 * Adds up day-priced travel points into one charge. The constructor takes the rate and the
 * rounding unit from the first point. Each Add then recomputes the cost from the running totals of
 * elapsed and free hours rather than adding to it.
 */
package sedi.android.taximeter.v2;

import sedi.android.utils.Utils;

public class GroupDayTravel {
    private DayTravelPoint m_dayTravelPoint;
    private double m_totalHours;
    private double m_cost;
    private double m_freeHours;
    private double m_rate;

    public DayTravelPoint GetDayTravelPoint() { return m_dayTravelPoint; }
    public double GetFreeHours() { return Utils.Round(m_freeHours, 2); }
    public double GetTotalHours() { return Utils.Round(m_totalHours, 2); }
    public double GetRate() { return m_rate; }
    public double GetCost() { return m_cost; }

    public GroupDayTravel(DayTravelPoint dayTravelPoint) {
        if(dayTravelPoint == null) throw new NullPointerException("dayTravelPoint");

        m_dayTravelPoint = dayTravelPoint;
        // With no allowance the rate is 1.0, which leaves the cost unchanged.
        m_rate = m_dayTravelPoint.GetRateAllowance() != null ? m_dayTravelPoint.GetRateAllowance().GetCost() : 1.0d;
        // The first point is added here, so its free hours must be set before the group is built.
        Add(m_dayTravelPoint);
    }

    public void Add(DayTravelPoint travelPoint) {

        m_freeHours += travelPoint.GetFreeHours();
        m_totalHours += travelPoint.GetElapsedHours();

        // Paid hours are converted to days and clamped at zero, so free hours larger than the
        // elapsed time give no negative cost.
        double paidDays = Utils.Max(m_totalHours - m_freeHours, 0) / 24;

        // Rounds days up to a multiple of the first point's amount value. For example, 50 h total
        // with 2 h free gives 2 days; with an amount of 3, ceil(2/3)*3 gives 3 days.
        if(paidDays % m_dayTravelPoint.GetDayTravel().GetAmountParameter().GetValue() != 0) {
             paidDays = Utils.Ceiling(paidDays / m_dayTravelPoint.GetDayTravel().GetAmountParameter().GetValue()) *
                     m_dayTravelPoint.GetDayTravel().GetAmountParameter().GetValue();
        }

        // The cost per unit comes from the point just added, and is the tariff cost divided by its
        // amount; in the example that is cost/3*3*rate.
        m_cost = Utils.Round(travelPoint.GetDayTravel().GetCost() / travelPoint.GetDayTravel().GetAmountParameter().GetValue() * paidDays * m_rate, 2);
    }

    public String GetFreeHoursDetails() {
        return m_freeHours > 0.0d ? String.format("(%1$sч включено в минималку)", m_freeHours) : "";
    }

    public String GetHoursTravelDetails() {
        return m_dayTravelPoint.GetDetails();
    }

    public String GetRateDetails() {
        return m_dayTravelPoint.GetRateAllowance() != null ? m_dayTravelPoint.GetRateAllowance().GetDetails() : "";
    }
}
