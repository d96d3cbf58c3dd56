package sedi.android.taximeter.enums;

/**
 * Unit in which a tariff parameter's value is expressed.
 */
public enum ParameterMeasure
{
    MoneyUnit,//рубли, доллары
    Km,//километры
    Min,//минуты
    Rate,//наценка %
    OneTimeCost,//одноразовый запуск услуги
    Hour,
    ReturnTravelDiscount,
    Day;
}
