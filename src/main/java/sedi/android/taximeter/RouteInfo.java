/*
 * Adds up elapsed minutes and kilometres of a route from timestamped GPS points passed to
 * addPoint. A point timestamped earlier than the last accepted time is ignored. Time advances for
 * each accepted timestamp, while distance counts only points more than gpsFilterRadius metres from
 * the last kept point.
 */
package sedi.android.taximeter;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Units;
import sedi.configuration.Prefs;

public class RouteInfo {

    private DateTime mLastPointTime = null;
    private LatLong mLastPoint;
    private double mElapsedMinutes = 0;
    private double mElapsedDistance = 0;
    private int gpsFilterRadius = 60;

    public RouteInfo() {

        // Replaces the default of 60 metres with the stored preference.
        gpsFilterRadius = Prefs.getInt("GPS_FILTER_RADIUS");

    }

    public void addPoint(DateTime time, LatLong point){
        if (mLastPointTime == null || mLastPointTime.getMillis() <= time.getMillis()) {
            // Whole seconds since the previous accepted time, divided by 60; for example, 90 s
            // adds 1.5 minutes.
            mElapsedMinutes += (mLastPointTime != null)? (Math.abs(Seconds.secondsBetween(time, mLastPointTime).getSeconds()) / 60.0d) : 0;
            mLastPointTime = new DateTime(time);

            if(allowedDistanceFilter(point)) {

                // The reference point moves only when a point passes the filter, so slow drift
                // still adds up. With a radius of 60, points 40 m apart in a line drop the second
                // point and count 80 m at the third. An invalid point adds no distance but still
                // becomes the reference.
                mElapsedDistance += (mLastPoint != null && point.isValid()) ? (GeoTools.calculateDistance(point, mLastPoint, Units.Kilometers)): 0;
                mLastPoint = point;
            }
        }
    }

    public double getElapsedMinutes(){
        return (mElapsedMinutes < 0) ? 0 : mElapsedMinutes;
    }

    public double getElapsedDistance(){
        return mElapsedDistance;
    }

    private boolean allowedDistanceFilter(LatLong newPoint){

        boolean allowed = true;
        //фильтруем все точки меньше gpsFilterRadius метров
        if(mLastPoint != null) {

            double distance = GeoTools.calculateDistance(newPoint, mLastPoint, Units.Meters);
            LogUtil.log(1, String.valueOf(distance));
            if (distance > gpsFilterRadius)
                allowed = true;
            else
                allowed = false;
        }

        return allowed;
    }
}
