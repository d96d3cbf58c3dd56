/*
 * Caches the latest GPS status from a LocationManager so other threads can read it, for example to
 * count satellites. Only satellite-status events refresh the cache, and other event codes are
 * ignored. Reads and writes share one lock object.
 */
package sedi.android.gps;

import android.location.GpsStatus;
import android.location.LocationManager;

/**
 *
 * Слушатель событий GPS - нужно только чтобы знать кол-во спутников (см. onGpsStatusChanged())
 *
 */

public class GpsStatusListener implements GpsStatus.Listener {
    private LocationManager locationManager = null;
    private GpsStatus status;
    private Object synchStatus = new Object();

    public GpsStatusListener(LocationManager manager) {
        locationManager = manager;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                synchronized (synchStatus) {
                    status = locationManager.getGpsStatus(null);
                }
                break;
        }
    }

    /**
     * Returns null until the first satellite-status event arrives.
     */
    public GpsStatus getStatus(){
        synchronized (synchStatus) {
            return status;
        }
    }
}
