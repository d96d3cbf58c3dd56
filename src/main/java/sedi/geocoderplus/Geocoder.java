package sedi.geocoderplus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sedi.android.AppContext;

/**
 * Forward and reverse geocoding through Android's geocoder, with the app's context and locale.
 */
public class Geocoder {

    private static final int MAX_RESULTS = 5;

    private final android.location.Geocoder mGeocoder = new android.location.Geocoder(AppContext.getInstance());

    /**
     * Addresses at the point, best first; empty when none is known.
     */
    public List<Address> getFromLocation(double latitude, double longitude) throws IOException {
        return convert(mGeocoder.getFromLocation(latitude, longitude, MAX_RESULTS));
    }

    /**
     * Addresses matching the text, best first; empty when none is known.
     */
    public List<Address> getFromLocationName(String locationName) throws IOException {
        return convert(mGeocoder.getFromLocationName(locationName, MAX_RESULTS));
    }

    private static List<Address> convert(List<android.location.Address> addresses) {
        List<Address> result = new ArrayList<Address>();
        if (addresses != null) {
            for (android.location.Address address : addresses)
                result.add(new Address(address));
        }
        return result;
    }
}
