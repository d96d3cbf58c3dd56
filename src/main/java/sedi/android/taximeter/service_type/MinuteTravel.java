/*
 * Per-minute travel charge that reuses the MainCostBase handling of the raw tariff record and only
 * reports its measure as minutes.
 */
package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class MinuteTravel extends MainCostBase{


	public MinuteTravel(RawTariffParameter rawTariffParameter) throws Exception {
		super(rawTariffParameter); 
	} 

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.Min;
	}

}
