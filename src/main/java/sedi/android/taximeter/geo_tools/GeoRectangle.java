/*
 * Computes the axis-aligned bounding box of a set of coordinates and stores it as north-west and
 * south-east corners.
 */
package sedi.android.taximeter.geo_tools;

import sedi.android.net.transfer_object.LatLong;

public class GeoRectangle
{
    private LatLong m_northWest;
    private LatLong m_southEast;

    /**
     * Leaves both corners null.
     */
    public GeoRectangle()
    {
    }
    public GeoRectangle(LatLong[] points)
    {
        // The extremes are seeded from the first point, so an empty array throws instead of
        // yielding a box.
        double left = points[0].Longitude;
        double right = points[0].Longitude;
        
        double bottom = points[0].Latitude;
        double top = points[0].Latitude;
        
        for(LatLong point : points)
        {
            if (point.Longitude < left)
                left = point.Longitude;

            if (point.Longitude > right)
                right = point.Longitude;

            if (point.Latitude < bottom)
                bottom = point.Latitude;
            
            if (point.Latitude > top)
                top = point.Latitude;
        }
        
        // North-west pairs the largest latitude with the smallest longitude, and south-east the
        // smallest latitude with the largest longitude: points (1,5) and (3,2) as (lat,lon) give
        // (3,2) and (1,5).
        m_northWest = new LatLong(top, left);
        m_southEast = new LatLong(bottom, right);
    }

    public LatLong GetNorthWest()
    {
        return m_northWest;
    }

    public LatLong GetSouthEast()
    {
        return  m_southEast;
    }
}
