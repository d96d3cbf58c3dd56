package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.utils.linq.QueryList;

/**
 * The tariff entries of one service type.
 */
public interface IServiceCollection
{
    public ParameterMeasure GetParameterMeasure();
    public GroupServiceType GetGroupService();
    public Class GetServiceType();
    public QueryList<ICostService> GetServices();
}
