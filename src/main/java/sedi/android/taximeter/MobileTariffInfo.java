/*
 * Tariff data received from the server; TariffCache stores it on disk.
 */
package sedi.android.taximeter;

public class MobileTariffInfo {
    public int TariffId;

    public String Tariff2;

    public String TariffDescription;

    public boolean Rent;

    public MobileSpecialService[] SpecialServices;
}
