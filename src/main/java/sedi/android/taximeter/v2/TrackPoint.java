/*
 * Holds one sample of the taximeter track together with the pricing parts that applied to it. A
 * travel point carries the speed, minute and distance tariff parts, a one-time cost, a rate
 * allowance and a return-travel discount. A waiting point carries only a minute-waiting part and
 * the allowance, leaving speed at 0 and the other parts null. GetDetails joins whichever parts are
 * present into one line.
 */
package sedi.android.taximeter.v2;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.utils.Utils;

public class TrackPoint {
    private DateTime m_pointTime;
    private LatLong m_position;
    private int m_speed;
    private TrackDriverStatus m_driverStatus;
    /**
     * Each tariff part below may be null, and GetDetails skips the null ones.
     */
    private MinuteTravelPoint m_minuteTravelPoint;
    private TravelDistancePoint m_travelDistancePoint;
    private OneTimeCostPoint m_oneTimeCostPoint;
    private RateAllowance m_rateAllowance;
    private ReturnTravelDiscount m_returnTravelDiscount;

    /**
     * Set only by the waiting constructor; the travel constructor leaves it null.
     */
    private MinuteWaitingPoint m_minuteWaitingPoint;


    public DateTime GetPointTime() {
        return m_pointTime;
    }

    public LatLong GetPosition() {
        return m_position;
    }

    public int GetSpeed() {
        return m_speed;
    }

    public TrackDriverStatus GetDriverStatus() {
        return m_driverStatus;
    }

    public MinuteTravelPoint GetMinuteTravelPoint() {
        return m_minuteTravelPoint;
    }

    public TravelDistancePoint GetTravelDistancePoint() {
        return m_travelDistancePoint;
    }


    public OneTimeCostPoint GetOneTimeCostPoint() {
        return m_oneTimeCostPoint;
    }


    public MinuteWaitingPoint GetMinuteWaitingPoint() {
        return m_minuteWaitingPoint;
    }


    public RateAllowance GetRateAllowance() {
        return m_rateAllowance;
    }


    public ReturnTravelDiscount GetReturnTravelDiscount() {
        return m_returnTravelDiscount;
    }



    public TrackPoint(DateTime pointTime,
                      LatLong position,
                      int speed,
                      TrackDriverStatus driverStatus,
                      MinuteTravelPoint minuteTravelPoint,
                      TravelDistancePoint travelDistancePoint,
                      OneTimeCostPoint oneTimeCostPoint,
                      RateAllowance rateAllowance,
                      ReturnTravelDiscount returnTravelDiscount) {
        m_pointTime = pointTime;
        m_position = position;
        m_speed = speed;
        m_driverStatus = driverStatus;
        m_minuteTravelPoint = minuteTravelPoint;
        m_travelDistancePoint = travelDistancePoint;
        m_oneTimeCostPoint = oneTimeCostPoint;
        m_rateAllowance = rateAllowance;
        m_returnTravelDiscount = returnTravelDiscount;
    }


    /**
     * Waiting constructor: speed stays 0, and the travel, distance, one-time cost and discount
     * parts stay null.
     */
    public TrackPoint(DateTime pointTime,
                      LatLong position,
                      TrackDriverStatus driverStatus,
                      MinuteWaitingPoint minuteWaitingPoint,
                      RateAllowance rateAllowance) {

        m_pointTime = pointTime;
        m_position = position;
        m_driverStatus = driverStatus;
        m_minuteWaitingPoint = minuteWaitingPoint;
        m_rateAllowance = rateAllowance;
    }

    /**
     * Builds "part | part | ..." in the order minutes, distance, waiting, one-time cost, then the
     * allowance with no separator after it. Without an allowance the text ends in the separator,
     * which is why the result goes through TrimEnd with "|". Example: minute part "M" and distance
     * part "D" alone give "M | D | " before trimming.
     */
    public String GetDetails() {
        String infoMinutes = m_minuteTravelPoint != null ? m_minuteTravelPoint.GetDetails() + " | " : "";

        String infoDistance = m_travelDistancePoint != null ? m_travelDistancePoint.GetDetails() + " | " : "";

        String infoOneTimeCost = m_oneTimeCostPoint != null ? m_oneTimeCostPoint.GetDetails() + " | " : "";

        String infoWaiting = m_minuteWaitingPoint != null ? m_minuteWaitingPoint.GetDetails() + " | " : "";


        // Waiting comes before the one-time cost here, unlike the field order.
        String result = infoMinutes + infoDistance + infoWaiting + infoOneTimeCost;

        result += m_rateAllowance != null ? m_rateAllowance.GetDetails() : "";

        return Utils.TrimEnd(result, "|");
    }

}
