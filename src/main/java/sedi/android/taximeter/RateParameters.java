/*
 * Immutable bundle of a current date, a driver position, a transfer geo point and a cashless flag,
 * passed around as one value. The constructor sets every field once, and only getters expose them.
 */
package sedi.android.taximeter;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.parameters.GeoPointParameter;

public class RateParameters {
    private DateTime m_currentDate;
    private LatLong m_driverPosition;
    private GeoPointParameter m_transferGeoPoint;
    private boolean m_cashlessOrder;

    public DateTime GetCurrentDate() {
        return m_currentDate;
    }

    public LatLong GetDriverPosition() {
        return m_driverPosition;
    }

    public GeoPointParameter GetTransferGeoPoint() {
        return m_transferGeoPoint;
    }

    public boolean GetCashlessOrder() {
        return m_cashlessOrder;
    }

    public RateParameters(DateTime currentDate, LatLong driverPosition, GeoPointParameter transferGeoPoint, boolean cashlessOrder) {
        m_currentDate = currentDate;
        m_driverPosition = driverPosition;
        m_transferGeoPoint = transferGeoPoint;
        m_cashlessOrder = cashlessOrder;
    }
}
