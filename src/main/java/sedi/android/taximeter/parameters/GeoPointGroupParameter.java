/*
 * Ties a tariff to a named group of geo points with an in/out direction, parsed from the
 * "GeoPointGroup" key. IsMatch compares the group name and direction with a GeoPointParameter.
 * FindConflict flags two parameters with the same group and direction when this one is enabled.
 * GetDetails renders a Russian direction label followed by the group name. TextUtils.equals treats
 * two null names as equal.
 */
package sedi.android.taximeter.parameters;

import android.text.TextUtils;

import sedi.android.taximeter.enums.ConditionsUseGeoPoint;

public class GeoPointGroupParameter implements IParameter
{
	public static String PARAMETER_NAME = "GeoPointGroup";

	public String m_geoPointsGroup;
	private ConditionsUseGeoPoint m_conditionsUse;

	private boolean m_isCondition = true;
	private boolean m_isEnabled = false;

	private GeoPointGroupParameter() { }
	private GeoPointGroupParameter(String geoPointsGroup, ConditionsUseGeoPoint conditionsUse)
	{
		m_geoPointsGroup = geoPointsGroup;
		m_conditionsUse = conditionsUse;
		m_isEnabled = true;
	}

	public static GeoPointGroupParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			GeoPointGroupParameter parameter = new GeoPointGroupParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		// The text is split on "-" into the group text and the direction name, so the group text
		// itself must not contain a hyphen.
		String[] rangeValues = value.split("-");

		// Drops the first character and the last two characters of the group text, e.g. a
		// 10-character piece keeps the characters at indices 1 through 7; a piece shorter than 3
		// characters makes substring throw.
		String geoPointsGroup = rangeValues[0].substring(1, rangeValues[0].length() - 2);

		// The direction must be an exact ConditionsUseGeoPoint constant name, or enum valueOf
		// throws IllegalArgumentException.
		ConditionsUseGeoPoint conditionsUse = ConditionsUseGeoPoint.valueOf(rangeValues[1]);

		GeoPointGroupParameter parameter = new GeoPointGroupParameter(geoPointsGroup, conditionsUse);

		return parameter;
	}

	public boolean FindConflict(IParameter parameter)
	{
		return  this.IsEnabled()
				&& parameter.getClass() == GeoPointGroupParameter.class
				&& ((GeoPointGroupParameter)parameter).GetConditionsUse() == this.GetConditionsUse()
				&& TextUtils.equals(((GeoPointGroupParameter)parameter).GetGeoPointGroup(), this.GetGeoPointGroup());
	}

	public boolean IsMatch(GeoPointParameter geoPointParameter)
	{
		//TODO обсудить и обдумать
		return (geoPointParameter != null
				&& m_conditionsUse == geoPointParameter.GetConditionsUse()
				&& TextUtils.equals(m_geoPointsGroup, geoPointParameter.GetGeoPointGroup()));
	}

	@Override
	public String toString()
	{
		return String.format("%1$s - %2$s", m_geoPointsGroup, m_conditionsUse);
	}

	public String GetGeoPointGroup() { return m_geoPointsGroup; }

	@Override
	public boolean IsEnabled() { return m_isEnabled; }
	@Override
	public void SetEnabled(boolean enabled) { m_isEnabled = enabled; }

	@Override
	public boolean IsCondition() { return m_isCondition; }

	public ConditionsUseGeoPoint GetConditionsUse() { return m_conditionsUse; }
	public void SetConditionsUseGeoPoint(ConditionsUseGeoPoint conditionsUse) { m_conditionsUse = conditionsUse; }

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	public String GetDetails()
	{
		String conditionsUseGeoPointText = "";
		// Directions other than In and Out leave the label empty. GetDetails does not check
		// IsEnabled.
		if (m_conditionsUse == ConditionsUseGeoPoint.In) conditionsUseGeoPointText = "В";
		else if (m_conditionsUse == ConditionsUseGeoPoint.Out) conditionsUseGeoPointText = "Из";
		return String.format("%1$s %2$s; ", conditionsUseGeoPointText, m_geoPointsGroup);
	}
}
