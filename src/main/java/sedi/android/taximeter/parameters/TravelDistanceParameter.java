/*
 * Holds a whole-number travel distance read from a tariff's raw dictionary; Parse builds it, and
 * FindConflict flags, while this one is enabled, another distance parameter with an equal value.
 */
package sedi.android.taximeter.parameters;

public class TravelDistanceParameter implements IParameter
{
	public static final String PARAMETER_NAME = "TravelDistance";

	private int m_value;
	private boolean m_isEnabled;

	/**
	 * Used when the key is absent: disabled, with value 0.
	 */
	private TravelDistanceParameter() { }

	private TravelDistanceParameter(int travelDistance)
	{
		m_value = travelDistance;
		m_isEnabled = true;
	}

	public int GetValue()
	{
		return m_value;
	}

	public void SetValue(int value)
	{
		m_value = value;
	}

	@Override
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	@Override
	public void SetEnabled(boolean isEnabled)
	{
		m_isEnabled = isEnabled;
	}

	@Override
	public boolean IsCondition()
	{
		return true;
	}

	@Override
	public void SetCondition(boolean isCondition) { }

	@Override
	public String toString()
	{
		return String.valueOf(m_value);
	}

	public static TravelDistanceParameter Parse(RawTariffParameter parameters)
	{
		TravelDistanceParameter parameter;
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			parameter = new TravelDistanceParameter();
		}
		else
		{
			String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);
			// The value must be a plain integer; otherwise parseInt throws, since nothing catches
			// it here.
			int travelDistance = Integer.parseInt(value);
			parameter = new TravelDistanceParameter(travelDistance);
		}
		return parameter;
	}

	public boolean FindConflict(IParameter parameter)
	{
		// Unlike the range parameters, only an exact match of values conflicts, and only when the
		// other object is exactly this class.
		return IsEnabled()
			&& (parameter.getClass() == TravelDistanceParameter.class)
			&& (((TravelDistanceParameter)parameter).GetValue() == m_value);
	}
}
