/*
 * Planar geometry on latitude/longitude pairs, treating longitude as x and latitude as y, used to
 * classify a point as inside, on the border of or outside a polygon.
 * GetPointStateRelativelyToPolygon chains the other methods from the cheapest test to the most
 * expensive. Distances are plain Euclidean in coordinate units.
 */
package sedi.android.taximeter.geo_tools;

import sedi.android.net.transfer_object.LatLong;

public class GeometryHelper
{
    public static GeoPointStates GetPointStateRelativelyToPolygon(LatLong[] vertexes, GeoRectangle bounds, LatLong point, double accuracy)
    {
        // Fewer than three vertexes, or missing bounds, cannot form an area, so the point counts
        // as outside.
        if (vertexes == null || vertexes.length <= 2 || bounds == null)
            return GeoPointStates.Out;

        // A point outside the bounding box cannot be in or on the polygon, so the edge and ray
        // tests are skipped.
        if (!IsPointInRectangle(bounds, point))
            return GeoPointStates.Out;

        if (IsPointVertex(vertexes, point))
            return GeoPointStates.OnBorder;

        // The border check runs before the ray test, so points within accuracy of an edge report
        // OnBorder whether they lie slightly inside or outside.
        if (IsPointOnBound(vertexes, point, accuracy))
            return GeoPointStates.OnBorder;

        return PointInConcavePolygon(vertexes, point)
                ? GeoPointStates.In
                : GeoPointStates.Out;
    }

    public static boolean IsPointInRectangle(GeoRectangle bounds, LatLong point)
    {
        // Inclusive on all four sides, so a point on the box edge counts as inside.
        return  (point.Longitude >= bounds.GetNorthWest().Longitude  && point.Longitude <= bounds.GetSouthEast().Longitude) && (point.Latitude <= bounds.GetNorthWest().Latitude && point.Latitude >= bounds.GetSouthEast().Latitude);
    }

    public static boolean IsPointVertex(LatLong[] vertexes, LatLong point)
    {
        boolean isVertex = false;
        for (LatLong vertex : vertexes)
        {
            if (vertex.Equals(point))
            {
                isVertex = true;
                break;
            }
        }
        return isVertex;
    }

    /**
     * Checks every edge, the closing last-to-first edge included.
     */
    public static boolean IsPointOnBound(LatLong[] vertexes, LatLong point, double accuracy)
    {
        for (int i = 0; i < vertexes.length; i++)
        {
            int indexBeginLine = i;
            int indexEndLine = (i + 1) % vertexes.length;

            LatLong projectionOnLine = GetProjectionOnLine(vertexes[indexBeginLine], vertexes[indexEndLine], point);
            // The distance test alone would accept points near the edge's infinite extension;
            // requiring the projection to lie in the edge's bounding box limits the match to the
            // segment itself.
            if (
                DistanceFromPointToPoint(projectionOnLine, point) < accuracy
                && IsPointInRectangle(new GeoRectangle(new LatLong[]{vertexes[indexBeginLine], vertexes[indexEndLine]}), projectionOnLine)
                )
                return true;
        }
        return false;
    }

    public static LatLong GetProjectionOnLine(LatLong ll, LatLong endLine, LatLong point)
    {
        double distance = DistanceFromPointToPoint(ll, endLine);

        // A zero-length segment would divide by zero below, so its start point serves as the
        // projection.
        if (distance < 0.00000001)
            return ll;

        double scalarProduct = ((endLine.Longitude-ll.Longitude)*(point.Longitude-ll.Longitude)+(endLine.Latitude-ll.Latitude)*(point.Latitude - ll.Latitude));

        // Scales the direction vector by the dot product over the squared length. For start (0,0),
        // end (0,2) and point (1,1) as (lat,lon): dot = 2, length = 2, factor = 0.5, projection
        // (0,1).
        double x = scalarProduct/(distance*distance)*(endLine.Longitude-ll.Longitude)+ll.Longitude;
        double y = scalarProduct/(distance*distance)*(endLine.Latitude-ll.Latitude)+ll.Latitude;

        return new LatLong(y, x);

    }

    public static double DistanceFromPointToPoint(LatLong point1, LatLong point2)
    {
        return Math.sqrt((point2.Longitude-point1.Longitude)*(point2.Longitude-point1.Longitude) + (point2.Latitude-point1.Latitude)*(point2.Latitude-point1.Latitude));
    }

    // Ray casting: the point is inside when it crosses an odd number of edges.
    public static boolean PointInConcavePolygon(LatLong[] polygonPoints, LatLong point)
    {
        boolean result = false;

        if (polygonPoints.length > 2)
        {
            // prev starts at the last vertex, so the first pair examined is the closing edge.
            int countFacets = 0, prev = polygonPoints.length - 1;

            for (int index = 0; index < polygonPoints.length; prev = index++)
            {
                // The half-open latitude test counts an edge only when the point's latitude lies
                // between its ends, which skips horizontal edges and counts a shared vertex once;
                // it also keeps the division from ever seeing equal latitudes. The second clause
                // holds when the edge crosses that latitude at a smaller longitude than the point,
                // so the ray runs toward decreasing longitude.
                if ((polygonPoints[index].Latitude <= point.Latitude && point.Latitude < polygonPoints[prev].Latitude 
                        || polygonPoints[prev].Latitude <= point.Latitude && point.Latitude < polygonPoints[index].Latitude)
                    && (point.Longitude > (polygonPoints[prev].Longitude-polygonPoints[index].Longitude)
                        * (point.Latitude - polygonPoints[index].Latitude)
                        / (polygonPoints[prev].Latitude-polygonPoints[index].Latitude)+polygonPoints[index].Longitude))
                    countFacets++;
                
            }

            result = (countFacets % 2) == 1;
        }
        return result;
    }
}
