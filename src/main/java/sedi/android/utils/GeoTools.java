package sedi.android.utils;

import sedi.android.net.transfer_object.LatLong;

public class GeoTools {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle (haversine) distance between two points on a sphere of radius 6371 km, in the
     * given unit. Example: 0.01 degrees of latitude give about 1.112 km or 1112 m.
     */
    public static double calculateDistance(LatLong from, LatLong to, Units units) {
        double dLat = Math.toRadians(to.Latitude - from.Latitude);
        double dLon = Math.toRadians(to.Longitude - from.Longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.Latitude)) * Math.cos(Math.toRadians(to.Latitude))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
        return units == Units.Meters ? km * 1000 : km;
    }
}
