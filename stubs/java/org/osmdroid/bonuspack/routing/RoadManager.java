/*
 * Small stand-in replacement for osmbonuspack's RoadManager (org.osmdroid.bonuspack), which no
 * package registry serves: a source of roads through waypoints, and the map overlay of a road.
 */
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /** A line through the road's points, for osmdroid's MapView. */
    public static Polyline buildRoadOverlay(Road road, Context context) {
        Polyline line = new Polyline(context);
        for (GeoPoint point : road.mPoints)
            line.addPoint(point);
        return line;
    }
}
