package sedi.android.taximeter.geo_tools;

/**
 * Position of a point relative to a polygon.
 */
public enum GeoPointStates
{
    In,
    Out,
    OnBorder
}
