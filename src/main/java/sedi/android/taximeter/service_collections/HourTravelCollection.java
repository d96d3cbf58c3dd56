/*
 * Holds the hourly travel rates from a tariff's raw parameters and picks the rate that applies at
 * a given moment. The constructor keeps only HourTravel parameters and adds one HourTravel per
 * match to this collection. GetSuitableInstance filters the rates by transfer point, has each
 * candidate refresh its cached match count from the trip state, and returns the candidate with the
 * highest non-zero count.
 */
package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.HourTravel;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class HourTravelCollection extends ServiceCollectionBase<HourTravel>
{
    /**
     * A null list throws at once. A list with no HourTravel entries leaves the collection empty.
     * An exception from the HourTravel constructor propagates, so one bad parameter fails the
     * whole collection.
     */
    public HourTravelCollection(QueryList<RawTariffParameter> parameters) throws Exception
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.HourTravel;
            }
        }))
        {
            add(new HourTravel(parameter));
        }
    }

    @Override
    public Class GetServiceType()
    {
        return HourTravel.class;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        // A new list is built because a QueryList<HourTravel> cannot be returned as a
        // QueryList<ICostService> under Java generics. The list is fresh, but it holds the same
        // item objects.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (HourTravel item : this) {
            services.add(item);
        }
        return services;
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.MainCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.Hour;
    }

    public HourTravel GetSuitableInstance(final DateTime currentTime, final int currentSpeed, final LatLong driverPosition,
                                          final boolean clientInCar, final GeoPointParameter transferGeoPoint,
                                          final double offsetDistance, final double offsetTravelTime)
    {
        QueryList<HourTravel> collection;

        // With no transfer point, only rates whose geo point parameter is disabled are candidates.
        // With a transfer point, only rates whose geo point matches it are candidates.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<HourTravel>()
            {
                @Override
                public boolean Condition(HourTravel item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<HourTravel>()
            {
                @Override
                public boolean Condition(HourTravel item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // Counts must be refreshed before the selection below reads them. Rates dropped by the geo
        // filter are not updated and keep the counts from an earlier call.
        for (HourTravel item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, currentSpeed, driverPosition, clientInCar, transferGeoPoint, offsetDistance, offsetTravelTime);
        }

        // Zero counts are excluded and the highest remaining count wins: with counts 0, 2 and 3,
        // the rate with 3 is returned. If every count is zero, the result is what FirstOrDefault
        // gives for an empty list.
        HourTravel hourTravel = collection.Where(
            new IWhere<HourTravel>()
            {
                @Override
                public boolean Condition(HourTravel item)
                {
                    return item.GetCacheCountMatches() != 0;
                }
            }).OrderByDescending(
            new IOrderBy<HourTravel>()
            {
                @Override
                public Comparable OrderBy(HourTravel item)
                {
                    return item.GetCacheCountMatches();
                }
            }).FirstOrDefault();

        return hourTravel;
    }
}
