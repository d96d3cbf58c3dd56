/*
 * Holds a driver's order filter as flat public fields: seat count, payment type, distance limit,
 * flags, and a minimum-cost, km-cost and included-value trio for each tariff type. The full
 * constructor copies a list of FilterCostDetail objects into the matching trio, chosen by tariff
 * type. The get methods then rebuild FilterCostDetail objects from those trios. The All tariff's
 * km cost is held in MinimumKmCost rather than in an AllTariff-prefixed field.
 */
package sedi.configuration;

import sedi.android.orders.MobileOrderPaymentType;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.driver_filter_activity.FilterCostDetail;
import sedi.driverclient.activities.driver_filter_activity.TariffType;

public class MobileDriverFilter {
    public int MinimumKmCost;
    public int MinimumSeatCount;
    public boolean GetOrderOnlyDriverGorup;
    public MobileOrderPaymentType PaymentType;
    /**
     * Boxed, so the no-argument constructor leaves it null, while the full constructor always sets
     * it from an int.
     */
    public Integer MaxDistanceToOrder;
    public boolean DisallowOptimalTariff;
    public boolean MakeDriverEditFilter;
    public int DriverFilterId;
    public int AllTariffMinimumCost;
    public int AllTariffIncluded;
    public int KmCostTariffCity;
    public int IncludedTariffCity;
    public int MinCostTariffCity;
    public int KmCostTariffIntercity;
    public int IncludedTariffIntercity;
    public int MinCostTariffIntercity;
    public int KmCostTariffTransfer;
    public int IncludedTariffTransfer;
    public int MinCostTariffTransfer;
    public int KmCostTariffRent;
    public int IncludedTariffRent;
    public int MinCostTariffRent;

    public MobileDriverFilter() {
    }

    /**
     * Cost fields come only from the list, and MakeDriverEditFilter is never set here, so it stays
     * false. A null list throws NullPointerException at its size() call.
     */
    public MobileDriverFilter(int id, QueryList<FilterCostDetail> mTariffs, int mSeatCount,
                              boolean mDriverGorup, MobileOrderPaymentType mPaymentType,  int getMaxDistanceToOrder, boolean disallowOptimalTariff) {
        setCostDetail(mTariffs);
        DriverFilterId = id;
        MinimumSeatCount = mSeatCount;
        GetOrderOnlyDriverGorup = mDriverGorup;
        PaymentType = mPaymentType;
        MaxDistanceToOrder = getMaxDistanceToOrder;
        DisallowOptimalTariff = disallowOptimalTariff;
    }

    private void setCostDetail(QueryList<FilterCostDetail> list) {
        // An empty list sets every cost field to 0. On a freshly built object they already hold 0,
        // so the result is the same as skipping the list.
        if (list.size() < 1) {
            resetAllFilterCost();
            return;
        }
        // Tariff types absent from the list keep their current values. If two entries share a
        // type, the later one wins, because each assignment overwrites the last.
        for (FilterCostDetail item : list) {
            switch (item.getTariffType()) {
                case All:
                    AllTariffMinimumCost = item.getMinCost();
                    // The All entry's km cost lands in MinimumKmCost, and getAll reads it back
                    // from there.
                    MinimumKmCost = item.getKmCost();
                    AllTariffIncluded = item.getIncluded();
                    break;
                case City:
                    MinCostTariffCity = item.getMinCost();
                    KmCostTariffCity = item.getKmCost();
                    IncludedTariffCity = item.getIncluded();
                    break;
                case Intercity:
                    MinCostTariffIntercity = item.getMinCost();
                    KmCostTariffIntercity = item.getKmCost();
                    IncludedTariffIntercity = item.getIncluded();
                    break;
                case Transfer:
                    MinCostTariffTransfer = item.getMinCost();
                    KmCostTariffTransfer = item.getKmCost();
                    IncludedTariffTransfer = item.getIncluded();
                    break;
                case Rent:
                    MinCostTariffRent = item.getMinCost();
                    KmCostTariffRent = item.getKmCost();
                    IncludedTariffRent = item.getIncluded();
                    break;
            }
        }
    }

    /**
     * Clears all fifteen cost fields, the All trio plus the four per-type trios, and leaves seat
     * count, payment type, distance and flags untouched.
     */
    private void resetAllFilterCost() {
        AllTariffIncluded = 0;
        MinimumKmCost = 0;
        AllTariffMinimumCost = 0;
        KmCostTariffRent = 0;
        IncludedTariffRent = 0;
        MinCostTariffRent = 0;
        KmCostTariffTransfer = 0;
        IncludedTariffTransfer = 0;
        MinCostTariffTransfer = 0;
        KmCostTariffIntercity = 0;
        IncludedTariffIntercity = 0;
        MinCostTariffIntercity = 0;
        KmCostTariffCity = 0;
        IncludedTariffCity = 0;
        MinCostTariffCity = 0;
    }

    /**
     * Each getter builds a new object, passing arguments in the order minimum cost, included, km
     * cost, type. For example, an All entry read as minCost 100, kmCost 20, included 5 comes back
     * as new FilterCostDetail(100, 5, 20, All).
     */
    public FilterCostDetail getAll() {
        return new FilterCostDetail(AllTariffMinimumCost, AllTariffIncluded, MinimumKmCost, TariffType.All);
    }

    public FilterCostDetail getCity() {
        return new FilterCostDetail(MinCostTariffCity, IncludedTariffCity, KmCostTariffCity, TariffType.City);
    }

    public FilterCostDetail getIntercity() {
        return new FilterCostDetail(MinCostTariffIntercity, IncludedTariffIntercity, KmCostTariffIntercity, TariffType.Intercity);
    }

    public FilterCostDetail getTransfer() {
        return new FilterCostDetail(MinCostTariffTransfer, IncludedTariffTransfer, KmCostTariffTransfer, TariffType.Transfer);
    }

    public FilterCostDetail getRent() {
        return new FilterCostDetail(MinCostTariffRent, IncludedTariffRent, KmCostTariffRent, TariffType.Rent);
    }

    /**
     * Plain accessor pair for DisallowOptimalTariff, which the full constructor also sets.
     */
    public boolean isDisallowOptimalTariff() {
        return DisallowOptimalTariff;
    }

    public void setDisallowOptimalTariff(boolean disallowOptimalTariff) {
        DisallowOptimalTariff = disallowOptimalTariff;
    }

}
