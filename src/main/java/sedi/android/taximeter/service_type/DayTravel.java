package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

/**
 * Day-measured main-cost entry.
 */
public class DayTravel extends MainCostBase {

    public DayTravel(RawTariffParameter rawTariffParameter) throws Exception {
        super(rawTariffParameter);
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Day;
    }
}
