/*
 * Holds the per-minute waiting rates of a tariff and picks the one that applies at a moment and
 * place. The constructor wraps each MinuteWaiting raw parameter in a MinuteWaiting and adds it to
 * this collection. GetSuitableInstance keeps the rates allowed for the given transfer point,
 * refreshes each one's cached match count from the time and driver position, and returns the rate
 * with the highest non-zero count. The collection's group is Waiting and its measure is minutes.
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
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class MinuteWaitingCollection extends ServiceCollectionBase<MinuteWaiting>
{
    /**
     * A null list throws. Only entries whose service type is MinuteWaiting become items, so other
     * types leave no trace here.
     */
    public MinuteWaitingCollection(QueryList<RawTariffParameter> parameters)
    {
        if (parameters == null) throw new NullPointerException("parameters");

        for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>()
        {
            @Override
            public boolean Condition(RawTariffParameter item)
            {
                return item.GetServiceType() == ServiceType.MinuteWaiting;
            }
        }))
        {
            add(new MinuteWaiting(parameter));
        }
    }

    @Override
    public GroupServiceType GetGroupService()
    {
        return GroupServiceType.Waiting;
    }

    @Override
    public ParameterMeasure GetParameterMeasure()
    {
        return ParameterMeasure.Min;
    }

    @Override
    public Class GetServiceType()
    {
        return MinuteWaiting.class;
    }

    @Override
    public QueryList<ICostService> GetServices()
    {
        // The items are re-added to a list of the interface type because a
        // QueryList<MinuteWaiting> is not a QueryList<ICostService> in Java. The returned list is
        // new each call.
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (MinuteWaiting item : this) {
            services.add(item);
        }
        return services;
    }

    public MinuteWaiting GetSuitableInstance(final DateTime currentTime,
                                             final LatLong driverPosition,
                                             final GeoPointParameter transferGeoPoint)
    {
        QueryList<MinuteWaiting> collection;

        // With no transfer point, only rates whose geo point parameter is disabled remain. With a
        // transfer point, only rates whose geo point matches it remain.
        if (transferGeoPoint == null)
        {
            collection = Where(new IWhere<MinuteWaiting>()
            {
                @Override
                public boolean Condition(MinuteWaiting item)
                {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        }
        else
        {
            collection = Where(new IWhere<MinuteWaiting>()
            {
                @Override
                public boolean Condition(MinuteWaiting item)
                {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // The refresh comes first because the selection below reads only the cached counts.
        for (MinuteWaiting item : collection)
        {
            item.UpdateCacheCountMatches(currentTime, driverPosition, transferGeoPoint);
        }

        // Zero counts are excluded and the highest count wins: counts 0 and 2 return the rate with
        // 2. When all counts are zero, the result is what FirstOrDefault returns for an empty
        // list.
        MinuteWaiting minuteWaiting = collection.Where(
                new IWhere<MinuteWaiting>()
                {
                    @Override
                    public boolean Condition(MinuteWaiting item)
                    {
                        return item.GetCacheCountMatches() != 0;
                    }
                }).OrderByDescending(
                new IOrderBy<MinuteWaiting>()
                {
                    @Override
                    public Comparable OrderBy(MinuteWaiting item)
                    {
                        return item.GetCacheCountMatches();
                    }
                }).FirstOrDefault();

        return minuteWaiting;
    }
}
