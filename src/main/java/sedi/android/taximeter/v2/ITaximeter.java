/*
 * Contract for a taximeter: a start time, points fed in through AddPoint, and read-back of the
 * track, the rounded total cost, the travel detail lines and the tariff.
 */
package sedi.android.taximeter.v2;

import org.joda.time.DateTime;

import sedi.android.gps.MobileLocation;
import sedi.android.save_data_helpers.TaximeterTrackItem;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.utils.linq.QueryList;

public interface ITaximeter {
    DateTime getStartTime();
    void setStartTime(DateTime startTime);
    TaximeterTrackItem[] GetTrack();
    double GetRoundedTotalCost();
    /**
     * Each point carries its time, location, waiting seconds and driver status.
     */
    void AddPoint(DateTime pointTime, MobileLocation location, int waitingSeconds, TrackDriverStatus driverStatus);
    QueryList<String> GetTravelDetails();
    TariffWrapper GetTariffWrapper();
}
