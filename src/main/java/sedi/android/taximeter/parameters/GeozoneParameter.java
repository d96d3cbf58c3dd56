/*
 * Ties a tariff to a district id with a condition of being in, on the border of, or outside it,
 * parsed from the "Geozone" key as "id-condition". IsMatch delegates to DistrictHelper to test the
 * driver position, and GetDetails uses it to look up the district name. FindConflict flags two
 * parameters with the same id and condition when this one is enabled. A missing key yields a
 * disabled instance with id 0 and no condition.
 */
package sedi.android.taximeter.parameters;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.ConditionsUseGeozone;
import sedi.android.taximeter.geo_tools.DistrictHelper;

public class GeozoneParameter implements IParameter
{
	public static String PARAMETER_NAME = "Geozone";

	private int m_geozoneId;
	private ConditionsUseGeozone m_conditionsUse;
	private boolean m_isCondition = true;
	/**
	 * Has no initializer, so Java's default of false holds until the two-argument constructor or
	 * SetEnabled sets it.
	 */
	private boolean m_isEnabled;

	private GeozoneParameter(){}
	private GeozoneParameter(int geozoneId, ConditionsUseGeozone conditionsUse)
	{
		m_geozoneId = geozoneId;
		m_conditionsUse = conditionsUse;
		m_isEnabled = true;
	}

	public ConditionsUseGeozone GetConditionsUse() { return m_conditionsUse; }
	public void SetConditionsUse(ConditionsUseGeozone conditionsUse) { m_conditionsUse = conditionsUse; }

	public int GetGeozoneId() { return m_geozoneId; }
	public void SetGeozoneId(int geozoneId) { m_geozoneId = geozoneId; }

	@Override
	public boolean IsEnabled() { return m_isEnabled; }
	@Override
	public void SetEnabled(boolean isEnabled) { this.m_isEnabled = isEnabled; }

	@Override
	public boolean IsCondition() { return m_isCondition; }

    @Override
    public String toString() {
	    return String.format("%1$s - %2$s", m_geozoneId, m_conditionsUse);
    }

    public static GeozoneParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			GeozoneParameter parameter = new GeozoneParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		// The first part must be a non-negative integer id and the second an exact
		// ConditionsUseGeozone constant name, e.g. "7-OnBorder" gives id 7 and OnBorder.
		String[] rangeValues = value.split("-");

		int geozoneId = Integer.parseInt(rangeValues[0]);

		ConditionsUseGeozone conditionsUse = ConditionsUseGeozone.valueOf(rangeValues[1]);

		GeozoneParameter parameter = new GeozoneParameter(geozoneId, conditionsUse);

		return parameter;
	}

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	public boolean FindConflict(IParameter parameter)
	{
		return IsEnabled()
				&& parameter.getClass() == GeozoneParameter.class
				&& ((GeozoneParameter) parameter).GetConditionsUse() == this.m_conditionsUse
				&& ((GeozoneParameter) parameter).GetGeozoneId() == this.m_geozoneId;
	}

	public boolean IsMatch(LatLong driverPosition)
	{
		return DistrictHelper.IsConditionSatisfied(m_geozoneId, m_conditionsUse, driverPosition);
	}

	public String GetDetails()
	{
		String conditionsUseGeozoneText = "";
		// Conditions other than In, OnBorder and Out leave the label empty.
		if (m_conditionsUse == ConditionsUseGeozone.In) conditionsUseGeozoneText = "В";
		else if (m_conditionsUse == ConditionsUseGeozone.OnBorder) conditionsUseGeozoneText = "По границе";
		else if (m_conditionsUse == ConditionsUseGeozone.Out) conditionsUseGeozoneText = "За";

		String districtName = DistrictHelper.GetDistrictNameById(m_geozoneId);

		// A null or empty district name suppresses the whole text, including the condition label.
		if (districtName == null || districtName.isEmpty())
		{
			return "";
		}

		return String.format("%1$s %2$s; ", conditionsUseGeozoneText, districtName);
	}
}
