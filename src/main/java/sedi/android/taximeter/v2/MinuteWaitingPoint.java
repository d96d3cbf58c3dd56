/*
 * Pairs a required per-minute waiting tariff with an optional rate multiplier and the number of
 * minutes waited, and passes through the tariff's cost, details and free minutes.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.taximeter.service_type.RateAllowance;

public class MinuteWaitingPoint {

    private MinuteWaiting m_minuteWaiting;
    private RateAllowance m_rateAllowance;
    private double        m_elapsedMinutes;


    public MinuteWaitingPoint(
            MinuteWaiting minuteWaiting,
            RateAllowance rateAllowance,
            double elapsedMinutes
    ) {
        super();

        if (minuteWaiting == null) throw new NullPointerException("minuteWaiting");

        m_minuteWaiting = minuteWaiting;
        m_rateAllowance = rateAllowance;
        m_elapsedMinutes = elapsedMinutes;
    }

    public double GetElapsedMinutes() {
        return m_elapsedMinutes;
    }

    public int GetFreeMinuteWaiting() {
        // Free minutes count only when the tariff's free-minutes setting is enabled; otherwise no
        // minutes are free.
        return m_minuteWaiting.GetFreeMinutes().IsEnabled() ? m_minuteWaiting.GetFreeMinutes().GetValue() : 0;
    }

    public double GetRate() {
        // Without a rate allowance the multiplier is 1.0, which leaves the waiting cost unchanged.
        return (m_rateAllowance != null) ? m_rateAllowance.GetCost() : 1.0f;
    }

    public double GetMinuteWaitingCost() {
        return m_minuteWaiting.GetCost();
    }

    public String GetDetails() {
        return m_minuteWaiting.GetDetails();
    }
}
