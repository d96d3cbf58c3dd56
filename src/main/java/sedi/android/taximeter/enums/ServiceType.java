/*
 * Tariff service kinds; Unknown is declared first, so its ordinal is 0.
 */
package sedi.android.taximeter.enums;

public enum ServiceType
{
    Unknown,

    MinimalCostTravel,
    TravelDistance,
    MinuteTravel,
    MinuteWaiting,
    RoundCost,
    RateAllowance,
    OneTimeCost,

    HourTravel,
    RoundHours,
    MinimalCostRent,
    ReturnTravelDiscount
}
