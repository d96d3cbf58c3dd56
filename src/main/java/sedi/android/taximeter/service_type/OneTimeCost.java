/*
 * Single charge built on MainCostBase that reports the OneTimeCost measure and carries a used flag
 * changed only through SetUsed.
 */
package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class OneTimeCost extends MainCostBase {
	/**
	 * False until SetUsed is called.
	 */
	private boolean m_isUsed;

	public boolean IsUsed() {
		return m_isUsed;
	}

	public void SetUsed(boolean m_isUsed) {
		this.m_isUsed = m_isUsed;
	}

	public OneTimeCost(RawTariffParameter rawTariffParameter) throws Exception {
		super(rawTariffParameter);
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.OneTimeCost;
	}


}
