/*
 * Contract for a priced tariff service. It lets callers read and set its cost, get text for its
 * conditions and details, and find out which measure and which group it belongs to.
 */
package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;

public interface ICostService {

    public double GetCost();
    public void SetCost(double cost);
    public String GetConditionsMeasure();
    public String GetParameterConditions();
    public String GetDetails();
    public ParameterMeasure GetParameterMeasure();
    public GroupServiceType GetGroupServiceType();

}
