/*
 * Keeps a tariff's one-time charges and picks the charge that applies to the current trip state.
 * The constructor builds one OneTimeCost for each raw parameter of that service type.
 * GetSuitableInstance filters by transfer point and refreshes each candidate's cached match count
 * from time, speed, position, client presence and offsets. It then returns the unused candidate
 * with the highest non-zero count. Its group is MainCost and its measure is OneTimeCost.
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
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class OneTimeCostCollection extends ServiceCollectionBase<OneTimeCost>
{
    /**
     * A null list throws at once. An exception from the OneTimeCost constructor propagates and
     * stops the whole collection from being built.
     */
    public OneTimeCostCollection(QueryList<RawTariffParameter> parameters) throws Exception
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.OneTimeCost;
            }
        }))
        {
            add(new OneTimeCost(parameter));
        }
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.MainCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.OneTimeCost;
    }

    @Override
    public Class GetServiceType()
    {
        return OneTimeCost.class;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        // A fresh list typed by ICostService is filled because Java generics do not allow this
        // collection to be returned as that type directly. The charges in it are the same objects.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (OneTimeCost item : this) {
            services.add(item);
        }
        return services;
    }

    public OneTimeCost GetSuitableInstance(final DateTime currentTime, final int currentSpeed, final LatLong driverPosition,
                                           final boolean clientInCar, final GeoPointParameter transferGeoPoint,
                                           final double offsetDistance, final double offsetTravelTime)
    {
        QueryList<OneTimeCost> collection;

        // Without a transfer point, only charges whose geo point parameter is disabled are
        // considered. With one, only charges matching that point are considered.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<OneTimeCost>()
            {
                @Override
                public boolean Condition(OneTimeCost item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<OneTimeCost>()
            {
                @Override
                public boolean Condition(OneTimeCost item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // Used charges are refreshed too, since the IsUsed check comes only in the selection
        // below.
        for (OneTimeCost item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, currentSpeed, driverPosition, clientInCar, transferGeoPoint, offsetDistance, offsetTravelTime);
        }

        // Unlike the other collections, this selection also skips charges already marked used, so
        // a matching charge that IsUsed reports true is passed over. Among the rest, the highest
        // count wins: counts 2 and 4, with the 4 used, return the charge with 2.
        OneTimeCost oneTimeCost = collection.Where(
            new IWhere<OneTimeCost>()
            {
                @Override
                public boolean Condition(OneTimeCost item)
                {
                    return item.GetCacheCountMatches() != 0 && !item.IsUsed();
                }
            }).OrderByDescending(
            new IOrderBy<OneTimeCost>()
            {
                @Override
                public Comparable OrderBy(OneTimeCost item)
                {
                    return item.GetCacheCountMatches();
                }
            }).FirstOrDefault();

        return oneTimeCost;
    }
}
