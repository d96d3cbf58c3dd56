/*
 * Small stand-in replacement for osmbonuspack's Road (org.osmdroid.bonuspack), which no package
 * registry serves. It holds the fields the app reads: the status (1 = built), the length in
 * kilometres and the duration in seconds, plus the waypoints the route runs through.
 */
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {

    /** 1 when the road was built, 0 when it could not be (fewer than two waypoints). */
    public int mStatus;
    /** Length in kilometres. */
    public double mLength;
    /** Duration in seconds. */
    public double mDuration;

    /** The points the road runs through, in order. */
    final ArrayList<GeoPoint> mPoints = new ArrayList<>();
}
