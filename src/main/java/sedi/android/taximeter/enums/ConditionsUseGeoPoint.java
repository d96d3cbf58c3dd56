/*
 * Two-valued choice, In or Out, for geo point conditions.
 */
package sedi.android.taximeter.enums;

public enum ConditionsUseGeoPoint
{
    In,
    Out,
    ;
}
