/*
 * Immutable record of one track point: time, position, speed, satellites, GPS status, accuracy,
 * client status and order id. It is filled once by the constructor, and toString turns it into one
 * delimited text record for the track files.
 */
package sedi.android.gps;

import java.util.Locale;

import org.joda.time.DateTime;

import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.utils.LogUtil;

public class GpsTrackData {
    public GpsTrackData(DateTime aGpsDate, LatLong aPosition, int aSpeed, int aActiveSatellites, GPSStatus aGPSStatus, int aAccuracy, ClientStatus aClientStatus, int aOrderId ){
        this.mGpsDate = aGpsDate;
        this.mPosition = aPosition;
        this.mSpeed = aSpeed;
        this.mActiveSatellites = aActiveSatellites;
        this.mGpsStatus = aGPSStatus;
        this.mAccuracy = aAccuracy;
        this.mDriverStatus = aClientStatus;
        this.mOrderId = aOrderId;
    }

    public DateTime getGpsDate() {
        return mGpsDate;
    }

    public LatLong getPosition() {
        return mPosition;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getActiveSatellites() {
        return mActiveSatellites;
    }

    public int getAccuracy() {
        return mAccuracy;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public GPSStatus getGpsStatus() {
        return mGpsStatus;
    }

    private DateTime mGpsDate;
    private LatLong mPosition;
    private int mSpeed;
    private int mActiveSatellites;
    private GPSStatus mGpsStatus;
    private int mAccuracy;
    private ClientStatus mDriverStatus;
    private int mOrderId;

    @Override
    public String toString() {
        String stringResult = "";
        try{
            // Fields are separated by ';' and the record ends with '|', so records can be appended
            // back to back. Locale.US fixes the decimal point, and %f prints six decimals, so
            // latitude 55.5 becomes 55.500000. The GPS status field is not written.
            stringResult = String.format(Locale.US, "%s;%f;%f;%d;%d;%d;%s;%d|",
                    mGpsDate.toString("dd.MM.yyyy HH:mm:ss"), mPosition.Latitude, mPosition.Longitude, mSpeed, mActiveSatellites, mAccuracy, mDriverStatus.name(), mOrderId);
        } catch (Exception e) {
            // Any failure, such as a null date, position or client status, is logged and an empty
            // string is returned, so nothing is appended for that point.
            LogUtil.log(2, e.getMessage());
        }
        return stringResult;
    }
}
