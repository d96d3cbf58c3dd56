package sedi.android.simple_tariff2;

import java.io.Serializable;

/**
 * Only WeekdaysCityDayTariff is written by the converter or returned by GetSimpleTariff. The start
 * times stay null until assigned.
 */
public class SimpleTariff2 implements Serializable {

    public TariffTime StartDayTariffTime; //время старта дневного тарифа
    public TariffTime StartNightTariffTime; //время старта ночного тарифа

    public SimpleTarif2Block WeekdaysCityDayTariff; //тариф на днем с понедельник по пятницу
    public SimpleTarif2Block WeekdaysCityNightTariff; //тариф ночью с понедельник по пятницу

    public SimpleTarif2Block WeekendCityDayTariff; //тариф днем на выходных
    public SimpleTarif2Block WeekendCityNightTariff; //тариф ночью на выходных

    public int RoundingCost; //Округление стоимости

    /**
     * RoundingCost 0 means no rounding parameter is emitted on conversion.
     */
    public SimpleTariff2(int roundingCost){
        RoundingCost = roundingCost;
        WeekdaysCityDayTariff = new SimpleTarif2Block();
        WeekdaysCityNightTariff = new SimpleTarif2Block();
        WeekendCityDayTariff = new SimpleTarif2Block();
        WeekendCityNightTariff = new SimpleTarif2Block();
    }

    public SimpleTarif2Block GetSimpleTariff(){
        return  WeekdaysCityDayTariff;
    }
}
