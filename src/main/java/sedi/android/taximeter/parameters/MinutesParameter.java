/*
 * Holds a whole-number minutes condition for a tariff, parsed from the "Minutes" key of the raw
 * tariff dictionary. An absent key gives a disabled instance with value 0, and a present key gives
 * an enabled one. GetDetails produces its text fragment only while enabled.
 */
package sedi.android.taximeter.parameters;

public class MinutesParameter implements IParameter
{
	public static String PARAMETER_NAME = "Minutes";

	private int m_value;

	private boolean m_isEnabled;

	//region IParameter members
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	/**
	 * Always true, and SetCondition below ignores its argument, so this parameter cannot be
	 * switched to a non-condition the way Hours and Holiday can.
	 */
	public boolean IsCondition()
	{
		return true;
	}

	@Override
	public void SetCondition(boolean isCondition) { }

	public boolean FindConflict(IParameter parameter)
	{
		return this.IsEnabled() && parameter.getClass() == MinutesParameter.class &&
				((MinutesParameter)parameter).GetValue() == m_value;
	}

	public String GetDetails()
	{
		if (!IsEnabled())
			return "";

		// For value 15 the result is "15" followed by the minutes suffix and "; ".
		return String.format("%1$sМин; ", this.GetValue());
	}
	//endregion

	public void SetEnabled(boolean isEnabled)
	{
		this.m_isEnabled = isEnabled;
	}

	public int GetValue()
	{
		return m_value;
	}

	public void SetValue(int minutes)
	{
		m_value = minutes;
	}

	/**
	 * Key-absent case: value stays 0 and the instance disabled.
	 */
	private MinutesParameter() {}

	private MinutesParameter(int minutes)
	{
		m_value = minutes;
		m_isEnabled = true;
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.m_value);
	}

	public static MinutesParameter Parse(RawTariffParameter parameters)
	{
		MinutesParameter minutesParameter;

		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			minutesParameter = new MinutesParameter();
		}
		else {
			String minutes = parameters.GetDictionaryParameters().get(PARAMETER_NAME);
			int value = Integer.parseInt(minutes);

			minutesParameter = new MinutesParameter(value);
		}

		return minutesParameter;
	}
}
