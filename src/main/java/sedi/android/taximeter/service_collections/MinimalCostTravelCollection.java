/*
 * Keeps the minimal-cost travel rates of a tariff and selects the one that fits the current
 * moment. The constructor builds one MinimalCostTravel for each raw parameter of that service type
 * and adds it to this collection. GetSuitableInstance narrows the rates by transfer point,
 * refreshes each candidate's cached match count, and returns the candidate whose count is highest
 * and non-zero. The group is MinimalCostTravel and the measure is money units.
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
import sedi.android.taximeter.service_type.MinimalCostTravel;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class MinimalCostTravelCollection extends ServiceCollectionBase<MinimalCostTravel>
{
    /**
     * A null argument throws at once. Parameters of other service types are skipped, so a tariff
     * without this service gives an empty collection.
     */
    public MinimalCostTravelCollection(QueryList<RawTariffParameter> parameters)
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.MinimalCostTravel;
            }
        }))
        {
            add(new MinimalCostTravel(parameter));
        }
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.MinimalCostTravel;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.MoneyUnit;
    }

    @Override
    public Class GetServiceType()
    {
        return MinimalCostTravel.class;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        // The collection's items are copied into a list typed by ICostService because generic
        // lists of a subtype are not assignable to it. Later changes to this list do not change
        // the collection.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (MinimalCostTravel item : this) {
            services.add(item);
        }
        return services;
    }

    public MinimalCostTravel GetSuitableInstance(final DateTime currentTime,
                                                 final LatLong driverPosition,
                                                 final GeoPointParameter transferGeoPoint)
    {
        QueryList<MinimalCostTravel> collection;

        // Without a transfer point, only rates with a disabled geo point parameter qualify. With
        // one, only rates whose geo point matches it qualify.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<MinimalCostTravel>()
            {
                @Override
                public boolean Condition(MinimalCostTravel item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<MinimalCostTravel>()
            {
                @Override
                public boolean Condition(MinimalCostTravel item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // The update has to run before GetCacheCountMatches is read below. Otherwise, the choice
        // would rest on counts from the previous call.
        for (MinimalCostTravel item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, driverPosition, transferGeoPoint);
        }

        // Rates with a zero count never win, and among the rest the largest count comes first:
        // counts 2, 0 and 5 select the rate with 5. If no count is non-zero, the result is
        // FirstOrDefault on an empty list.
        MinimalCostTravel minimalCostTravel = collection.Where(
                new IWhere<MinimalCostTravel>()
                {
                    @Override
                    public boolean Condition(MinimalCostTravel item)
                    {
                        return item.GetCacheCountMatches() != 0;
                    }
                }).OrderByDescending(
                new IOrderBy<MinimalCostTravel>()
                {
                    @Override
                    public Comparable OrderBy(MinimalCostTravel item)
                    {
                        return item.GetCacheCountMatches();
                    }
                }).FirstOrDefault();

        return minimalCostTravel;
    }
}
