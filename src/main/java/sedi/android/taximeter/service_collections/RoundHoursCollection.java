/*
 * Builds the RoundHours entries from those raw tariff parameters whose service type is RoundHours,
 * and picks the entry that best fits a given number of hours. The constructor filters and wraps
 * once, and GetSuitableInstance scores entries with CheckMatches and keeps the best one. The
 * measure is hours, while the group reported is the same RoundCost group as the cost rounding
 * collection.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class RoundHoursCollection extends ServiceCollectionBase<RoundHours>{

    public RoundHoursCollection(final QueryList<RawTariffParameter> parameters){
        // Fails fast on a null list rather than inside Where.
        if(parameters == null) throw new NullPointerException("parameters");
        for (RawTariffParameter item : parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter item) {
                return item.GetServiceType() == ServiceType.RoundHours;
            }
        })) {
            add(new RoundHours(item));
        }

    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Hour;
    }

    @Override
    public Class GetServiceType() {
        return RoundHours.class;
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.RoundCost;
    }

    /**
     * Returns a new interface-typed list holding the same entries, so changes to that list do not
     * touch this collection.
     */
    public QueryList<ICostService> GetServices(){
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (RoundHours service : this) {
            services.add(service);
        }
        return services;
    }

    /**
     * Zero from CheckMatches means no match, so such entries are filtered out before sorting by
     * the same score in descending order. For example, hours scoring 1, 0 and 5 return the entry
     * scoring 5. With no match, FirstOrDefault's default for an empty list is returned.
     */
    public RoundHours GetSuitableInstance(final int currentHours){
        RoundHours roundHours = this
                .Where(new IWhere<RoundHours>() {
                    @Override
                    public boolean Condition(RoundHours item) {
                        return item.CheckMatches(currentHours) != 0;
                    }
                })
                .OrderByDescending(new IOrderBy<RoundHours>() {
                    @Override
                    public Comparable OrderBy(RoundHours item) {
                        return item.CheckMatches(currentHours);
                    }
                })
                .FirstOrDefault();

        return roundHours;
    }

}
