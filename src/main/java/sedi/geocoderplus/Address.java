package sedi.geocoderplus;

/**
 * A geocoder result: the platform address, copied from what Android's geocoder returned.
 */
public class Address extends android.location.Address {

    Address(android.location.Address source) {
        super(source.getLocale());
        for (int i = 0; i <= source.getMaxAddressLineIndex(); i++)
            setAddressLine(i, source.getAddressLine(i));
        setFeatureName(source.getFeatureName());
        setCountryCode(source.getCountryCode());
        setCountryName(source.getCountryName());
        setPostalCode(source.getPostalCode());
        setLocality(source.getLocality());
        setThoroughfare(source.getThoroughfare());
        setSubThoroughfare(source.getSubThoroughfare());
        if (source.hasLatitude())
            setLatitude(source.getLatitude());
        if (source.hasLongitude())
            setLongitude(source.getLongitude());
    }
}
