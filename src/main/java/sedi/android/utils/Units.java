package sedi.android.utils;

/**
 * Unit of a distance returned by GeoTools.
 */
public enum Units {
    Kilometers,
    Meters
}
