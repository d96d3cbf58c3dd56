/*
 * Holds the device's current position, taken from Android Location updates, with speed in km/h, a
 * validity flag and satellite counts. setLocation accepts a new fix only when its speed is
 * plausible and derives the other fields from it. The LatLong constructor builds a synthetic GPS
 * fix instead.
 */
package sedi.android.gps;

import android.location.Location;
import android.location.LocationManager;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;

public class MobileLocation {

    public MobileLocation(LatLong latLong) {

        // The synthetic fix is marked GPS with accuracy 1 and valid, so fromGps and
        // isValidlocation both report true for it.
        mLocation.setProvider(LocationManager.GPS_PROVIDER);
        mLocation.setAccuracy(1);

        mLatitude = latLong.Latitude;
        mLongitude = latLong.Longitude;
        mSpeed = 30;// default value
        mTimeStamp = DateTime.now();
        mValidlocation = true;
    }

    public MobileLocation() {
    }

    public void setLocation(Location aLocation) {
        if (aLocation != null){
            // Converts m/s to km/h with the factor 3.6, truncating, so 10 m/s gives 36. A fix
            // above 250 km/h is ignored entirely, and every field keeps its old value.
            int speed = (int)(aLocation.getSpeed() * 3600.0f/1000.0f);
            if (speed <= 250){
                // The bearing is taken from the previous fix to the new one, so this must run
                // before mLocation is replaced.
                mDirection = (int) mLocation.bearingTo(aLocation);
                mLocation = aLocation;
                mLongitude = aLocation.getLongitude();
                mLatitude = aLocation.getLatitude();
                mAltitude = aLocation.hasAltitude() ? Double.toString(aLocation.getAltitude()) : "";
                mTimeStamp = new DateTime(aLocation.getTime());
                mSpeed = aLocation.hasSpeed() ? speed : 0;
                mSpeedDirectionCorrectly = mDirection <= 90 && mSpeed < 400;
                // A fix without accuracy, or with accuracy worse than 1500 m, is still stored but
                // flagged invalid.
                mValidlocation = aLocation.hasAccuracy() && aLocation.getAccuracy() <= 1500;
            }
        }
    }

    public void setCommonSatellites(int aCommonSatellites) {
        mCommonSatellites = aCommonSatellites;
    }

    public void setActiveSatellites(int aActiveSatellites) {
        mActiveSatellites = aActiveSatellites;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public boolean isValidlocation() {
        return mValidlocation;
    }

    public int getActiveSatellites() {
        return mActiveSatellites;
    }

    public DateTime getTimeStamp() {
        return mTimeStamp;
    }

    public int getAccuracy() {
        // Falls back to 500 when the stored fix has no accuracy.
        return mLocation.hasAccuracy()?(int)mLocation.getAccuracy():500;
    }

    public String getProvider() {
        return mLocation.getProvider();
    }

    public LatLong getLatLong(){
        return new LatLong(mLatitude, mLongitude);
    }

    public Location getLocation(){
        return  mLocation;
    }

    public boolean isSpeedDirectionCorrectly() {
        return mSpeedDirectionCorrectly;
    }

    public boolean fromGps(){
        return getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER);
    }

    /**
     * Both coordinates start at 200, which is outside any valid latitude or longitude, until a fix
     * or a LatLong sets them.
     */
    private double mLongitude = 200;
    private double mLatitude = 200;
    private double mSpeed = 0;
    private String mAltitude = "";
    private int mCommonSatellites = -1;
    private int mActiveSatellites = -1;
    private DateTime mTimeStamp = new DateTime();
    /**
     * The default fix uses the network provider, so fromGps is false until a GPS fix is stored.
     */
    private Location mLocation = new Location(LocationManager.NETWORK_PROVIDER);
    private int mDirection = 0;
    private boolean mValidlocation;
    private boolean mSpeedDirectionCorrectly;
}
