/*
 * Holds the rate allowances of a tariff and picks the one that applies at a given time and place.
 * The constructor adds one RateAllowance for each raw parameter of that service type.
 * GetSuitableInstance keeps the allowances allowed for the transfer point, refreshes each one's
 * cached match count from the time and driver position, and returns the allowance with the highest
 * non-zero count. The group is RateAllowance and the measure is Rate.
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
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class RateAllowanceCollection extends ServiceCollectionBase<RateAllowance>
{
    /**
     * A null list throws. A list without RateAllowance entries yields an empty collection.
     */
    public RateAllowanceCollection(QueryList<RawTariffParameter> parameters)
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.RateAllowance;
            }
        }))
        {
            add(new RateAllowance(parameter));
        }
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.RateAllowance;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.Rate;
    }

    @Override
    public Class GetServiceType()
    {
        return RateAllowance.class;
    }


    @Override
    public QueryList<ICostService> GetServices()
    {
        // A new ICostService list is filled because a QueryList<RateAllowance> cannot be returned
        // as that type in Java. It shares the allowance objects with the collection.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (RateAllowance item : this) {
            services.add(item);
        }
        return services;
    }

    public RateAllowance GetSuitableInstance(final DateTime currentTime, final LatLong driverPosition, final GeoPointParameter transferGeoPoint)
    {
        QueryList<RateAllowance> collection;

        // A null transfer point limits the choice to allowances whose geo point parameter is
        // disabled. Otherwise, only allowances whose geo point matches the transfer point remain.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<RateAllowance>()
            {
                @Override
                public boolean Condition(RateAllowance item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<RateAllowance>()
            {
                @Override
                public boolean Condition(RateAllowance item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // Counts are recomputed before the selection reads them. Allowances filtered out above
        // keep counts from an earlier call.
        for (RateAllowance item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, driverPosition, transferGeoPoint);
        }

        // Zero counts are dropped and the largest count is taken: counts 1, 0 and 3 return the
        // allowance with 3. With no non-zero count, the result is FirstOrDefault on an empty list.
        RateAllowance rateAllowance = collection.Where(
            new IWhere<RateAllowance>()
            {
                @Override
                public boolean Condition(RateAllowance item)
                {
                    return item.GetCacheCountMatches() != 0;
                }
            }).OrderByDescending(
            new IOrderBy<RateAllowance>()
            {
                @Override
                public Comparable OrderBy(RateAllowance item)
                {
                    return item.GetCacheCountMatches();
                }
            }).FirstOrDefault();

        return rateAllowance;
    }
}
