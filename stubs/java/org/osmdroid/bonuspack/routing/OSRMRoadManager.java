/*
 * Small stand-in replacement for osmbonuspack's OSRMRoadManager (org.osmdroid.bonuspack), which no
 * package registry serves. It asks no routing server: the road runs in straight segments through
 * the waypoints, its length is the sum of their great-circle distances and its duration assumes
 * a constant speed.
 */
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class OSRMRoadManager extends RoadManager {

    private static final double EARTH_RADIUS_KM = 6371.0;
    /** Assumed average speed in town, km/h. */
    private static final double SPEED_KMH = 40.0;

    public OSRMRoadManager() {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        Road road = new Road();
        if (waypoints == null || waypoints.size() < 2) {
            road.mStatus = 0;
            return road;
        }
        road.mPoints.addAll(waypoints);
        for (int i = 1; i < waypoints.size(); i++)
            road.mLength += distanceKm(waypoints.get(i - 1), waypoints.get(i));
        road.mDuration = road.mLength / SPEED_KMH * 3600.0;
        road.mStatus = 1;
        return road;
    }

    /** Great-circle (haversine) distance in kilometres. */
    private static double distanceKm(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
