/*
 * Return-trip discount rate: it reuses RateBase conditions and scoring, and reports its cost as a
 * percentage with its own measure.
 */
package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class ReturnTravelDiscount extends RateBase {

    public ReturnTravelDiscount(RawTariffParameter rawTariffParameter) {
        super(rawTariffParameter);
    }

    private ReturnTravelDiscount(){

    }

    @Override
    public String GetDetails() {
        // %% prints a literal percent sign after the cost, e.g. 10.0 followed by %.
        return String.format("Скидка на обратную поездку %s %%", String.valueOf(GetCost()));
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.ReturnTravelDiscount;
    }
}
