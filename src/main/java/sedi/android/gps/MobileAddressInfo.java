/*
 * Holds an address as city, street, house number and object name, and formats it as one display
 * string.
 */
package sedi.android.gps;

import sedi.android.net.transfer_object.LatLong;

public class MobileAddressInfo{

    public MobileAddressInfo(){
    }

    public MobileAddressInfo(String aCityName, String aStreetName, int aHouseNumber, String adObjectName){
        cityName = aCityName;
        streetName = aStreetName;
        houseNumber = aHouseNumber;
        objectName = adObjectName;
    }

    /**
     * The object name is preferred: city "Kazan" with object "Station" gives "Kazan; Station".
     * Otherwise city, street and a positive house number give "Kazan; Lenina, 5", and anything
     * else returns null. objectName is read first, so it must be non-null, which the no-argument
     * constructor does not ensure.
     */
    public String GetAdressString(){
        String adress = null;
        if (objectName.length() > 0){
            adress = String.format("%s; %s", cityName, objectName);
        }
        else if (cityName.length() > 0 && streetName.length() > 0 && houseNumber > 0){
            adress = String.format("%s; %s, %s", cityName, streetName, houseNumber);
        }

        return  adress;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStreetName() {
        return streetName;
    }

    public int getHouseNumber() {
        return houseNumber;
    }

    public String getObjectName() {
        return objectName;
    }

    public LatLong getAdressCoordinate() {
        return adressCoordinate;
    }

    private String cityName;
    private String streetName;
    private int houseNumber;
    private String objectName;

    /**
     * Returns the same field as getAdressCoordinate.
     */
    public LatLong GetAdressCoordinate() {
        return adressCoordinate;
    }

    private LatLong adressCoordinate;
}
