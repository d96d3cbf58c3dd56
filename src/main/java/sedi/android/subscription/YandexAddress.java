package sedi.android.subscription;

import sedi.android.net.transfer_object.LatLong;

/**
 * One geocoder result: the address text shown to the driver and its coordinate.
 */
public class YandexAddress {
    private final String description;
    private final LatLong coordinate;

    public YandexAddress(String description, LatLong coordinate) {
        this.description = description;
        this.coordinate = coordinate;
    }

    public String getDescription() {
        return description;
    }

    public LatLong getCoordinate() {
        return coordinate;
    }
}
