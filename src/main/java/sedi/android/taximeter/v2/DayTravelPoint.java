/*
 * Holds one stretch of day-priced travel: the day tariff, an optional rate allowance, the elapsed
 * hours, and the free hours that GroupDayTravel adds up.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.service_type.DayTravel;
import sedi.android.taximeter.service_type.RateAllowance;

public class DayTravelPoint {
    private DayTravel m_dayTravel;
    private double m_elapsedHours;
    /**
     * Stays 0 until SetFreeHours is called, and GroupDayTravel reads it when a point is added.
     */
    private double m_freeHours;

    private RateAllowance m_rateAllowance;

    public DayTravel GetDayTravel() {return m_dayTravel; }
    public RateAllowance GetRateAllowance() { return m_rateAllowance; }
    public double GetElapsedHours() { return m_elapsedHours; }
    public double GetFreeHours() {return m_freeHours;}

    public DayTravelPoint(DayTravel dayTravel, RateAllowance rateAllowance, double elapsedHours) {

        // Only the tariff is required, because GetDetails and the grouping code dereference it; a
        // null rate allowance is allowed.
        if(dayTravel == null) throw new NullPointerException("dayTravel");

        m_dayTravel = dayTravel;
        m_rateAllowance = rateAllowance;
        m_elapsedHours = elapsedHours;
    }

    public String GetDetails() {
        return m_dayTravel.GetDetails();
    }

    public void SetFreeHours(double value) {
        m_freeHours = value;
    }
}
