/*
 * Geozone condition choices. Equals matches each one to the like-named GeoPointStates value and
 * returns false for any other state, including null.
 */
package sedi.android.taximeter.enums;

import sedi.android.taximeter.geo_tools.GeoPointStates;

public enum ConditionsUseGeozone
{
	In,
	Out,
	OnBorder;

    public boolean Equals(GeoPointStates geoPointStates)
    {
        return (
                this == ConditionsUseGeozone.In && geoPointStates == GeoPointStates.In
                        || this == ConditionsUseGeozone.OnBorder && geoPointStates == GeoPointStates.OnBorder
                        || this == ConditionsUseGeozone.Out && geoPointStates == GeoPointStates.Out);
    }
}
