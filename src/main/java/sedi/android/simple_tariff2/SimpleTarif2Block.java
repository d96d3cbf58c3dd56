/*
 * Plain serializable set of integer prices and included amounts for one tariff period, filled by
 * the tariff converter in both directions.
 */
package sedi.android.simple_tariff2;

import java.io.Serializable;

public class SimpleTarif2Block implements Serializable {
    public int MinimalCost;
    public int IncludedKilometers;
    public int IncludedMinutes;
    public int PricePerMinute;
    public int PriceOfWaiting;
    public int PricePerKilometer;
    public int FreeMinutesOfWaiting = 0;

    public SimpleTarif2Block() {
    }

    /**
     * Parameters come in a different order than the fields. FreeMinutesOfWaiting is not set here
     * and stays 0.
     */
    public SimpleTarif2Block(int minimalCost, int includedMinutes, int includedKilometers, int pricePerMinute,
                             int pricePerKilometer, int priceOfWaiting){
        MinimalCost = minimalCost;
        IncludedKilometers = includedKilometers;
        IncludedMinutes = includedMinutes;
        PricePerMinute = pricePerMinute;
        PriceOfWaiting = priceOfWaiting;
        PricePerKilometer = pricePerKilometer;
    }
}
