/*
 * Adds up waiting minutes into one charge. The free allowance is taken from the first point, and
 * the cost is recomputed from the running total on each Add.
 */
package sedi.android.taximeter.v2;

import sedi.android.utils.Utils;

public class GroupMinuteWaitingPoint {
    private MinuteWaitingPoint m_minuteWaitingPoint;
    private double m_totalMinutes;
    /**
     * Held as an int, so any fraction of the free time is dropped.
     */
    private int m_freeMinutes;
    private double m_cost;

    public GroupMinuteWaitingPoint(MinuteWaitingPoint minuteWaitingPoint, boolean customerOnBoard) {
        if (minuteWaitingPoint == null)
            throw new NullPointerException("minuteWaitingPoint");

        m_minuteWaitingPoint = minuteWaitingPoint;
        // The free allowance comes only from the first point and is not added to by later points.
        m_freeMinutes = minuteWaitingPoint.GetFreeMinuteWaiting();
        Add(minuteWaitingPoint, customerOnBoard);
    }


    public void Add(MinuteWaitingPoint minuteWaitingPoint, boolean customerOnBoard) {
        m_totalMinutes += minuteWaitingPoint.GetElapsedMinutes();

        // While the customer is on board, the free allowance is cut down to the minutes waited so
        // far, and the cut is permanent. For example, 5 free minutes with 3 minutes waited become
        // 3, and later calls do not restore them.
        if(customerOnBoard) m_freeMinutes = (int)Utils.Min(m_freeMinutes, m_totalMinutes);

        // The cost is the paid minutes (never negative) times the per-minute waiting cost times
        // the first point's rate, rounded to 2 decimals.
        m_cost = Utils.Round(Utils.Max(GetTotalMinutes() - m_freeMinutes, 0d) * m_minuteWaitingPoint.GetMinuteWaitingCost() * GetRate(), 2);
    }

    public double GetTotalMinutes() {return Utils.Round(m_totalMinutes, 2); }

    public double GetRate() {
        return m_minuteWaitingPoint.GetRate();
    }

    public double GetCost() { return m_cost; }

    public String GetDetails() { return m_minuteWaitingPoint.GetDetails(); }

    public String GetFreeMinutesDetails() {
        return m_freeMinutes > 0 ? String.format("(%1$sмин бесплатно)",
                m_freeMinutes) : "";
    }

    /**
     * Unlike the cost, this uses the unrounded total.
     */
    public double GetPaidMinutes() {
        return Math.max(m_totalMinutes - m_freeMinutes, 0d);
    }
}
