/*
 * Holds one per-minute travel tariff together with its optional rate multiplier, return-trip
 * discount and hour-rounding setting, plus the minutes elapsed and a free-minutes amount that is
 * set after construction. Getters pass the tariff's cost and details through unchanged, and the
 * rate falls back to 1.0 when no rate allowance is given. Equality and hash code depend only on
 * the travel tariff and the rate allowance, so points that differ in elapsed minutes, rounding or
 * discount still compare equal.
 */
package sedi.android.taximeter.v2;

import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.taximeter.service_type.RoundHours;

public class MinuteTravelPoint {

    private MinuteTravel m_minuteTravel;
    private RateAllowance m_rateAllowance;
    private RoundHours    m_roundHours;
    private ReturnTravelDiscount m_returnTravelDiscount;

    private double m_elapsedMinutes;
    /**
     * The constructor does not set this, so it stays 0 until SetFreeMinutes is called.
     */
    private double m_freeMinutes;


    public MinuteTravelPoint(
            MinuteTravel minuteTravel,
            RateAllowance rateAllowance,
            ReturnTravelDiscount returnTravelDiscount,
            RoundHours roundHours,
            double elapsedMinutes
    ) {
        super();

        // The travel tariff is the only required argument, because the cost, details, equality and
        // hash methods all dereference it; the other three objects may be null.
        if (minuteTravel == null) throw new NullPointerException("minuteTravel");

        m_minuteTravel = minuteTravel;
        m_rateAllowance = rateAllowance;
        m_elapsedMinutes = elapsedMinutes;
        m_roundHours = roundHours;

        m_returnTravelDiscount = returnTravelDiscount;
    }


    /**
     * Returns the same field as GetReturnTravelDiscount.
     */
    public ReturnTravelDiscount GetTravelDiscount() {
        return m_returnTravelDiscount;
    }

    public double GetElapsedMinutes() {
        return m_elapsedMinutes;
    }

    public double GetFreeMinutes() {
        return m_freeMinutes;
    }

    public RoundHours GetRoundHours() {
        return m_roundHours;
    }

    public void SetFreeMinutes(double value) {
        m_freeMinutes = value;
    }

    public double GetRate() {
        // A missing allowance yields 1.0, so multiplying a minute cost by this rate leaves it
        // unchanged.
        return (m_rateAllowance == null) ? 1.0f : m_rateAllowance.GetCost();
    }

    public double GetMinuteCost() {
        return m_minuteTravel.GetCost();
    };

    public MinuteTravel GetMinuteTravel() {
        return m_minuteTravel;
    }

    @SuppressWarnings("all")
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this != o) {
            if ((o == null) || (this.getClass() != o.getClass())) {
                result = false;
            } else {
                MinuteTravelPoint that = (MinuteTravelPoint) o;

                if (!m_minuteTravel.equals(that.m_minuteTravel)) {
                    result = false;
                } else if (!((m_rateAllowance == null) && (that.m_rateAllowance  == null))) {
                    if (((m_rateAllowance == null) && (that.m_rateAllowance  != null))
                            || (!m_rateAllowance.equals(that.m_rateAllowance))) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The rate allowance is mixed in only when present, so a point without one hashes the same
        // as its bare tariff.
        int result = m_minuteTravel.hashCode();
        if (m_rateAllowance != null) {
            result = (31 * result) + m_rateAllowance.hashCode();
        }
        return result;
    }

    public String GetDetails() {
        return m_minuteTravel.GetDetails();
    }

    public String GetRateAllowanceDetails() {
        // Returns an empty string when there is no allowance, so callers can append the result
        // without a null check.
        return m_rateAllowance != null ? m_rateAllowance.GetDetails() : "";
    }

    public ReturnTravelDiscount GetReturnTravelDiscount() {
        return m_returnTravelDiscount;
    }
}
