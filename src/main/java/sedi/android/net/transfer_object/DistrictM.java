/*
 * Holds a district's id, name and polygon points, and lazily builds and caches the rectangle that
 * bounds them.
 */
package sedi.android.net.transfer_object;

import sedi.android.taximeter.geo_tools.GeoRectangle;

public class DistrictM {
	public int DistrictId;
	public String Name;
	public LatLong[] Points;
	private GeoRectangle m_bounds;

	/**
	 * Builds the rectangle from Points on the first call only and returns the cached one
	 * afterwards, so later changes to Points are not reflected.
	 */
	public GeoRectangle GetBounds(){
		GeoRectangle res;
		if(m_bounds != null){
			res = m_bounds;
		}
		else{
			m_bounds = new GeoRectangle(Points);
			res = m_bounds;
		}
        return res;
	}

    public String GetName(){
        return Name;
    }
}
