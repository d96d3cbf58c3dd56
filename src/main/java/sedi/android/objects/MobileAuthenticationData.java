/*
 * Public-field holder for a driver id, driver name and licence key.
 */
package sedi.android.objects;

public class MobileAuthenticationData {
    public int DriverId;

    public String DriverName;

    public String LicenceKey;
}
