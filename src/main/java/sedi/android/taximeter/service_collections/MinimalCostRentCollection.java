/*
 * Holds the minimal-cost rent rates from a tariff's raw parameters and chooses the one that
 * applies now. The constructor keeps only MinimalCostRent parameters and adds one MinimalCostRent
 * per match. GetSuitableInstance filters by transfer point, refreshes each candidate's cached
 * match count from the time and driver position, and returns the candidate with the highest
 * non-zero count. The collection reports its group as MinimalCostRent and its measure as money
 * units.
 */
package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.MinimalCostRent;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class MinimalCostRentCollection extends ServiceCollectionBase<MinimalCostRent>
{
    /**
     * A null list throws a NullPointerException named after the argument. A list without
     * MinimalCostRent entries leaves the collection empty.
     */
    public MinimalCostRentCollection(QueryList<RawTariffParameter> parameters)
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.MinimalCostRent;
            }
        }))
        {
            add(new MinimalCostRent(parameter));
        }
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.MinimalCostRent;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.MoneyUnit;
    }

    @Override
    public Class GetServiceType()
    {
        return MinimalCostRent.class;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        // The items are copied into a new list typed by the interface, since Java generics do not
        // let a QueryList<MinimalCostRent> stand in for a QueryList<ICostService>. The items
        // themselves are shared, not copied.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (MinimalCostRent item : this) {
            services.add(item);
        }
        return services;
    }

    public MinimalCostRent GetSuitableInstance(final DateTime currentTime,
                                               final LatLong driverPosition,
                                               final GeoPointParameter transferGeoPoint)
    {
        QueryList<MinimalCostRent> collection;

        // A null transfer point restricts the candidates to rates whose geo point parameter is not
        // enabled. Otherwise, a rate stays only if its geo point matches the transfer point.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<MinimalCostRent>()
            {
                @Override
                public boolean Condition(MinimalCostRent item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<MinimalCostRent>()
            {
                @Override
                public boolean Condition(MinimalCostRent item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // The cached counts are refreshed here, before the selection reads them. Rates outside the
        // geo filter keep whatever count an earlier call left.
        for (MinimalCostRent item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, driverPosition, transferGeoPoint);
        }

        // Zero counts are dropped and the highest count is taken first: with counts 1 and 4, the
        // rate with 4 is returned. Ties depend on the order OrderByDescending leaves.
        MinimalCostRent minimalCostRent = collection.Where(
                new IWhere<MinimalCostRent>()
                {
                    @Override
                    public boolean Condition(MinimalCostRent item)
                    {
                        return item.GetCacheCountMatches() != 0;
                    }
                }).OrderByDescending(
                new IOrderBy<MinimalCostRent>()
                {
                    @Override
                    public Comparable OrderBy(MinimalCostRent item)
                    {
                        return item.GetCacheCountMatches();
                    }
                }).FirstOrDefault();

        return minimalCostRent;
    }
}
