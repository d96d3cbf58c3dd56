package sedi.android.consts;

/**
 * How the driver reports a location. Stored by name under LOCATION_TYPE, so the names must stay.
 */
public enum SendLocationType {
    Parking,
    Address,
    PostCode,
    ObjectName
}
