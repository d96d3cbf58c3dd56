/*
 * Collects the per-minute travel rates of a tariff and picks the rate that fits the current trip
 * state. The constructor turns each MinuteTravel raw parameter into a MinuteTravel and reports any
 * failure as a ParseException. GetSuitableInstance filters the rates by transfer point, passes
 * time, speed, position, client presence and the two offsets to each candidate to refresh its
 * cached match count, and returns the highest non-zero count. Its group is MainCost, the same
 * group HourTravelCollection and OneTimeCostCollection report, and its measure is minutes.
 */
package sedi.android.taximeter.service_collections;

import java.text.ParseException;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class MinuteTravelCollection extends ServiceCollectionBase<MinuteTravel>
{
    /**
     * A null list throws a NullPointerException rather than a ParseException. Other service types
     * are ignored.
     */
    public MinuteTravelCollection(QueryList<RawTariffParameter> parameters) throws ParseException
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.MinuteTravel;
            }
        }))
        {
            // A parameter whose MinuteTravel constructor throws fails the whole collection, as in
            // the other collections, instead of leaving a rate out.
            try {
                add(new MinuteTravel(parameter));
            } catch (Exception e) {
                // The ParseException carries the original exception's toString text and an error
                // offset of 0. The original exception is not attached as a cause.
                throw new ParseException(e.toString(), 0);
            }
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
        return ParameterMeasure.Min;
    }

    @Override
    public Class GetServiceType()
    {
        return MinuteTravel.class;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        // A separate list typed by ICostService is needed because Java generics do not treat
        // QueryList<MinuteTravel> as QueryList<ICostService>. It holds the same rate objects as
        // the collection.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (MinuteTravel item : this) {
            services.add(item);
        }
        return services;
    }

    public MinuteTravel GetSuitableInstance(final DateTime currentTime, final int currentSpeed, final LatLong driverPosition,
                                            final boolean clientInCar, final GeoPointParameter transferGeoPoint,
                                            final double offsetDistance, final double offsetTravelTime)
    {
        QueryList<MinuteTravel> collection;

        // A missing transfer point keeps only rates whose geo point parameter is disabled. A given
        // point keeps only rates whose geo point matches it.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<MinuteTravel>()
            {
                @Override
                public boolean Condition(MinuteTravel item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<MinuteTravel>()
            {
                @Override
                public boolean Condition(MinuteTravel item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // Each candidate's cached count is recomputed from the current state before the selection.
        // Rates filtered out above are not touched and keep their old counts.
        for (MinuteTravel item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, currentSpeed, driverPosition, clientInCar, transferGeoPoint, offsetDistance, offsetTravelTime);
        }

        // Zero-count rates are removed, then the rate with the largest count is returned: with
        // counts 3, 3 and 1, one of the rates with 3 is returned, depending on how
        // OrderByDescending orders ties.
        MinuteTravel minuteTravel = collection.Where(
                new IWhere<MinuteTravel>()
                {
                    @Override
                    public boolean Condition(MinuteTravel item)
                    {
                        return item.GetCacheCountMatches() != 0;
                    }
                }).OrderByDescending(
                new IOrderBy<MinuteTravel>()
                {
                    @Override
                    public Comparable OrderBy(MinuteTravel item)
                    {
                        return item.GetCacheCountMatches();
                    }
                }).FirstOrDefault();

        return minuteTravel;
    }
}
