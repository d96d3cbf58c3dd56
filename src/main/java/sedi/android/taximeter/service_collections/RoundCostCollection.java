/*
 * Builds the RoundCost entries from those raw tariff parameters whose service type is RoundCost,
 * and picks the entry that best fits a given cost. The constructor filters and wraps the
 * parameters once. GetSuitableInstance then asks each entry's CheckMatches for a score and returns
 * the highest-scoring entry. The measure is money and the group is RoundCost.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.RoundCost;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class RoundCostCollection extends ServiceCollectionBase<RoundCost>{

    public RoundCostCollection(final QueryList<RawTariffParameter> parameters){
        // Rejects a null list up front, before Where is called on it.
        if(parameters == null) throw new NullPointerException("parameters");
        for (RawTariffParameter item : parameters.Where(new IWhere<RawTariffParameter>() {
            @Override
            public boolean Condition(RawTariffParameter item) {
                return item.GetServiceType() == ServiceType.RoundCost;
            }
        })) {
            add(new RoundCost(item));
        }

    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.MoneyUnit;
    }

    @Override
    public Class GetServiceType() {
        return RoundCost.class;
    }

    @Override
    public GroupServiceType GetGroupService() {
        return GroupServiceType.RoundCost;
    }

    /**
     * Copies the entries into a new list typed by the interface, so adding to the result leaves
     * this collection unchanged.
     */
    public QueryList<ICostService> GetServices(){
        QueryList<ICostService> services = new QueryList<ICostService>();
        for (RoundCost service : this) {
            services.add(service);
        }
        return services;
    }

    /**
     * CheckMatches is called twice per entry: once to drop entries scoring zero, then again as the
     * sort key. For example, scores 0, 2 and 3 keep two entries and return the one scoring 3. When
     * every entry scores zero, the result is whatever FirstOrDefault gives for an empty list.
     */
    public RoundCost GetSuitableInstance(final int currentCost){
        RoundCost roundCost = this
                .Where(new IWhere<RoundCost>() {
                    @Override
                    public boolean Condition(RoundCost item) {
                        return item.CheckMatches(currentCost) != 0;
                    }
                })
                .OrderByDescending(new IOrderBy<RoundCost>() {
                    @Override
                    public Comparable OrderBy(RoundCost item) {
                        return item.CheckMatches(currentCost);
                    }
                })
                .FirstOrDefault();

        return roundCost;
    }

}
