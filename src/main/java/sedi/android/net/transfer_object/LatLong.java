/*
 * Stores a latitude/longitude pair. It can parse one from text given in longitude-first order,
 * compare points within a small tolerance and convert to an osmdroid GeoPoint.
 */
package sedi.android.net.transfer_object;

import org.osmdroid.util.GeoPoint;

public class LatLong {
    public double Latitude;
    public double Longitude;

    /**
     * Swaps the separator for ";" and splits, so an existing ";" also splits. The first part is
     * read as longitude and the second as latitude: "37.6,55.7" with "," gives latitude 55.7 and
     * longitude 37.6. Null text, too few parts or unparsable numbers are caught and give null.
     */
    static public LatLong fromStringWithRevert(String str, CharSequence separator){
        LatLong result = null;
        String[] strGeoPoint = null;
        try {
            strGeoPoint = str.replace(separator, ";").split(";");
            result = new LatLong(Double.parseDouble(strGeoPoint[1]), Double.parseDouble(strGeoPoint[0]));
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }

    public LatLong() {
	}

	public LatLong(double lat, double longit) {
		Latitude = lat;
		Longitude = longit;
	}

	/**
	 * Counts points as equal when both coordinates differ by less than 0.00001 degrees; a null
	 * argument gives false.
	 */
	public boolean Equals(LatLong point) {
        if (point == null)
            return false;
        else if (this == point)
	        return true;
        else if (Math.abs(point.Latitude - this.Latitude) < 0.00001 && Math.abs(point.Longitude - this.Longitude) < 0.00001)
            return true;
        else
            return false;
    }


    public GeoPoint GetOsmGeoPoint(){
        return new GeoPoint(this.Latitude, this.Longitude);
    }

    /**
     * Exactly 200.0 in either coordinate marks the point invalid.
     */
    public boolean isValid(){
        return !(Latitude == 200.0 || Longitude == 200.0);
    }
}
