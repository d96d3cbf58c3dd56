/*
 * Holds one stretch of hour-priced travel: the hour tariff, an optional rate allowance, an
 * optional RoundHours threshold, the elapsed hours, and free hours set later. GroupHourTravel
 * reads these values when it adds up points. Equality depends only on the tariff and the
 * allowance.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.service_type.HourTravel;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.RoundHours;

public class HourTravelPoint {

    private HourTravel m_hourTravel;
    /**
     * These fields are public and can be changed from outside, bypassing the getters.
     */
    public double m_elapsedHours;
    public double m_freeHours;

    private RateAllowance m_rateAllowance;
    private RoundHours m_roundHours;

    public HourTravelPoint(HourTravel hourTravel, RateAllowance rateAllowance, RoundHours roundHours, double elapsedHours) {

        if (hourTravel == null) throw new NullPointerException("hourTravel");

        m_hourTravel = hourTravel;
        m_rateAllowance = rateAllowance;
        m_elapsedHours = elapsedHours;
        m_roundHours = roundHours;
    }

    public String GetDetails() {
        return m_hourTravel.GetDetails();
    }

    public HourTravel GetHourTravel() {
        return m_hourTravel;
    }

    public RateAllowance GetRateAllowance() {
        return m_rateAllowance;
    }

    public RoundHours GetRoundHours() {
        return m_roundHours;
    }

    public double GetElapsedHours() {
        return m_elapsedHours;
    }

    public double GetFreeHours() {
        return m_freeHours;
    }

    /**
     * Must be called before the point is passed to GroupHourTravel, which reads the free hours
     * when the point is added.
     */
    public void SetFreeHours(double value) {
        m_freeHours = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HourTravelPoint that = (HourTravelPoint) o;

        // Round hours, elapsed hours and free hours are ignored. Two points with the same tariff
        // and allowance are equal even when their durations differ.
        if (!m_hourTravel.equals(that.m_hourTravel)) return false;
        // A null allowance equals only another null allowance.
        if (m_rateAllowance == null && that.m_rateAllowance != null) return false;
        return m_rateAllowance != null
                ? m_rateAllowance.equals(that.m_rateAllowance)
                : m_rateAllowance == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; when there is no allowance, the hash is just the
        // tariff's hash.
        int result = m_hourTravel.hashCode();
        if (m_rateAllowance != null)
            result = 31 * result + m_rateAllowance.hashCode();
        return result;
    }
}
