/*
 * Ties a tariff to a single geo point id with an in/out direction, parsed from the "GeoPoint" key
 * as "id-direction". IsMatch simply delegates to FindConflict, so a match means this instance is
 * enabled and the other has the same id and direction. GetDetails renders the direction label with
 * an empty point name.
 */
package sedi.android.taximeter.parameters;

import sedi.android.taximeter.enums.ConditionsUseGeoPoint;

public class GeoPointParameter implements IParameter
{
	public static String PARAMETER_NAME = "GeoPoint";

	private int m_geoPointId;
	private String m_geoPointGroup;
	private ConditionsUseGeoPoint m_conditionsUse;

	private boolean m_isCondition = true;
	private boolean m_isEnabled = false;

	private GeoPointParameter() { }
	private GeoPointParameter(int geoPointId, String geoPointGroup, ConditionsUseGeoPoint conditionsUse)
	{
		m_geoPointId = geoPointId;
		m_geoPointGroup = geoPointGroup;
		m_conditionsUse = conditionsUse;
		m_isEnabled = true;
	}

	@Override
	public boolean IsEnabled() { return m_isEnabled; }
	@Override
	public void SetEnabled(boolean enabled) { m_isEnabled = enabled; }

	@Override
	public boolean IsCondition() { return m_isCondition; }

	public int GetGeoPointId() { return m_geoPointId; }
	public void SetGeoPointId(int geoPointId) { m_geoPointId = geoPointId; }

	public ConditionsUseGeoPoint GetConditionsUse() { return m_conditionsUse; }
	public void SetConditionsUseGeoPoint(ConditionsUseGeoPoint conditionsUse) { m_conditionsUse = conditionsUse; }

	public String GetGeoPointGroup() { return m_geoPointGroup; }

	@Override
	public String toString()
	{
		return String.format("%1$d - %2$s", m_geoPointId, m_conditionsUse);
	}

	public static GeoPointParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			GeoPointParameter parameter = new GeoPointParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		String[] rangeValues = value.split("-");

		// The id must be a non-negative integer before the first hyphen, e.g. "12-In" gives id 12
		// and direction In.
		int geoPointId = Integer.parseInt(rangeValues[0]);

		ConditionsUseGeoPoint conditionsUse = ConditionsUseGeoPoint.valueOf(rangeValues[1]);

		// The group name is set only through this constructor, so every parsed instance reports an
		// empty group to the group parameter's IsMatch.
		GeoPointParameter parameter = new GeoPointParameter(geoPointId, "", conditionsUse);

		return parameter;
	}

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	public boolean IsMatch(GeoPointParameter geoPointParameter) //TODO обсудить и обдумать
	{
		// The argument must not be null, since getClass is called on it once this instance is
		// enabled.
		return this.FindConflict(geoPointParameter);
	}

	public boolean FindConflict(IParameter parameter)
	{
		return  this.IsEnabled()
				&& parameter.getClass() == GeoPointParameter.class
				&& ((GeoPointParameter)parameter).GetConditionsUse() == this.GetConditionsUse()
				&& ((GeoPointParameter)parameter).GetGeoPointId() == this.m_geoPointId;
	}

	public String GetDetails()
	{
		String conditionsUseGeoPointText = "";
		if (m_conditionsUse == ConditionsUseGeoPoint.In) conditionsUseGeoPointText = "В";
		else if (m_conditionsUse == ConditionsUseGeoPoint.Out) conditionsUseGeoPointText = "Из";
		// With an empty point name, the result is the direction label followed by a space and ";
		// ".
		String pointName = ""; //TODO найти solution и добавить название georPoint
		return String.format("%1$s %2$s; ", conditionsUseGeoPointText, pointName);
	}
}
