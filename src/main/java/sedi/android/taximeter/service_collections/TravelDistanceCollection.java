/*
 * Holds the TravelDistance rates built from raw tariff parameters of that type, and chooses the
 * rate that best fits current trip conditions. GetSuitableInstance first narrows the rates by geo
 * point. It then refreshes each remaining rate's cached match count from the time, speed,
 * position, passenger state and offsets. Finally it returns the rate with the largest non-zero
 * cached count. The count lives on each rate as a cache, so the update loop must run before the
 * selection reads it, or stale counts from an earlier call would decide.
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
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class TravelDistanceCollection extends ServiceCollectionBase<TravelDistance>{
    public TravelDistanceCollection(final QueryList<RawTariffParameter> parameters) throws ParseException{
        if(parameters == null) throw new NullPointerException("parameters");
        for (RawTariffParameter item : parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter item) {
                return item.GetServiceType() == ServiceType.TravelDistance;
            }
        })) {
            // If a TravelDistance constructor throws, the whole collection fails, as the other
            // collections do, instead of leaving a rate out.
            try {
                add(new TravelDistance(item));
            } catch (Exception e) {
                // Turns any constructor failure into a ParseException whose message is the
                // original exception's class and message; the error offset is fixed at 0.
                throw new ParseException(e.toString(), 0);
            }
        }

    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Km;
    }

    @Override
    public Class GetServiceType() {
        return TravelDistance.class;
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.MainCost;
    }

    public QueryList<ICostService> GetServices(){
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (TravelDistance service : this) {
            services.add(service);
        }
        return services;
    }

    /**
     * @param currentTime текущее время
     * @param currentSpeed скорость машины
     * @param driverPosition текущего позиция
     * @param clientInCar клиент в машине или нет
     * @return вернёт ссылку на тариф которой лучше всего подходит для данных условий
     */
    public TravelDistance GetSuitableInstance(
            final DateTime currentTime,
            final int currentSpeed,
            final LatLong driverPosition,
            final boolean clientInCar,
            final GeoPointParameter transferGeoPoint,
            final double offsetDistance,
            final double offsetTravelTime
    ){
        QueryList<TravelDistance> collection;

        // расчитать кеш для каждого тарифа
        if(transferGeoPoint == null){
            collection = this.Where(new IWhere<TravelDistance>() {
                @Override
                public boolean Condition(TravelDistance item) {
                    return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
                }
            });
        } else {
            collection = this.Where(new IWhere<TravelDistance>() {
                @Override
                public boolean Condition(TravelDistance item) {
                    return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
                }
            });
        }

        // Only the filtered rates get their cache refreshed. Rates left out keep counts from a
        // previous call, which is harmless because the selection below reads only this filtered
        // list.
        for (TravelDistance item : collection) {
            item.UpdateCacheCountMatches(
                    currentTime, currentSpeed, driverPosition, clientInCar, transferGeoPoint, offsetDistance, offsetTravelTime
            );
        }

        // выбрать тариф
        TravelDistance minuteTravel = collection
                .Where(new IWhere<TravelDistance>() {
                    @Override
                    public boolean Condition(TravelDistance item) {
                        return item.GetCacheCountMatches() != 0;
                    }
                })
                .OrderByDescending(new IOrderBy<TravelDistance>() {
                    @Override
                    public Comparable OrderBy(TravelDistance item) {
                        return item.GetCacheCountMatches();
                    }
                })
                .FirstOrDefault();

        return minuteTravel;
    }
}
