/*
 * Base for service collections, each a QueryList of cost services. Subclasses supply the measure
 * and the group. The base turns every item into its details text.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.utils.linq.ISelect;
import sedi.android.utils.linq.QueryList;

public abstract class ServiceCollectionBase<TICostService extends ICostService> extends QueryList<TICostService> implements IServiceCollection{

    @Override
    public abstract ParameterMeasure GetParameterMeasure();

    @Override
    public abstract GroupServiceType GetGroupService();

    /**
     * Maps each item through its own GetDetails in list order and copies the results into an array
     * of matching length, so an empty collection gives an empty array.
     */
    public String[] GetDetails() {
        //noinspection unchecked
        QueryList<String> detailsList = Select(new ISelect<TICostService, String>() {
            @Override
            public String Select(TICostService item) {
                return item.GetDetails();
            }
        });
        return detailsList.toArray(new String[detailsList.size()]);
    }
}
