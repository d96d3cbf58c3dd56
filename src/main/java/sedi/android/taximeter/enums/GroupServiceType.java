package sedi.android.taximeter.enums;

/**
 * Group column of a tariff row. The names are the server's tariff strings.
 */
public enum GroupServiceType
{
    MinimalCostTravel,
    MinimalCostRent,
    MainCost,
    Waiting,
    RoundCost,
    RateAllowance
}
