/*
 * Hour-measured main-cost rate that also carries two pieces of per-instance state which callers
 * set and read. One is a flag saying whether its cost has been used. The other is the number of
 * travel minutes assigned to this instance. Both are plain fields with no checks, starting as
 * false and zero.
 */
package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class HourTravel extends MainCostBase {

    private boolean m_isUsedCost;
    private double m_travelMinutesOfThisInstance;

    public HourTravel(RawTariffParameter rawTariffParameter) throws Exception {
        super(rawTariffParameter);
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Hour;
    }

    public boolean GetUsedCost(){
        return m_isUsedCost;
    }

    public void SetUsedCost(boolean isUsedCost){
        m_isUsedCost = isUsedCost;
    }

    public double GetTravelMinutesOfThisInstance() {
        return m_travelMinutesOfThisInstance;
    }

    public void setTravelMinutesOfThisInstance(double travelMinutesOfThisInstance){
        m_travelMinutesOfThisInstance = travelMinutesOfThisInstance;
    }
}
