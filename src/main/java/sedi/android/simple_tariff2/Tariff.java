/*
 * Holds a tariff record string, its display name and the isUserTariff flag, all set by the second
 * constructor.
 */
package sedi.android.simple_tariff2;

public class Tariff {

    public String Tariff;
    public String TariffName;
    public boolean isUserTariff;

    public Tariff(){}

    public Tariff(String tariff, String tariffName, boolean isUserTariff){
        Tariff = tariff;
        TariffName = tariffName;
        this.isUserTariff = isUserTariff;
    }
}
