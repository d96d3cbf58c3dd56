/*
 * Distance-priced cost service that leaves construction and parsing to MainCostBase and reports
 * its measure as kilometres.
 */
package sedi.android.taximeter.service_type;

import java.text.ParseException;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class TravelDistance extends MainCostBase {
    public TravelDistance(RawTariffParameter rawTariffParameter) throws ParseException {
        super(rawTariffParameter);
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Km;
    }

}
