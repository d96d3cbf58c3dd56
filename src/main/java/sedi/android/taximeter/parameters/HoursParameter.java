/*
 * Holds a whole-number hours condition for a tariff, read by Parse from the "Hours" key of the raw
 * tariff dictionary. An absent key gives a disabled instance with value 0, and a present key gives
 * an enabled one. FindConflict flags another HoursParameter with the same value when this one is
 * enabled.
 */
package sedi.android.taximeter.parameters;

public class HoursParameter implements IParameter
{
	public static String PARAMETER_NAME = "Hours";

	private int m_value;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	//region IParameter members
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	public boolean IsCondition()
	{
		return m_isCondition;
	}

	@Override
	public void SetCondition(boolean isCondition)
	{
		m_isCondition = isCondition;
	}

	public boolean FindConflict(IParameter parameter)
	{
		// Only this side's enabled flag matters, and the exact class test means subclasses never
		// conflict.
		return this.IsEnabled() && parameter.getClass() == HoursParameter.class &&
				((HoursParameter)parameter).GetValue() == m_value;
	}
	//endregion

	public int GetValue()
	{
		return m_value;
	}

	public void SetValue(int value)
	{
		m_value = value;
	}

	public void SetEnabled(boolean isEnabled)
	{
		this.m_isEnabled = isEnabled;
	}

	private HoursParameter() {}

	private HoursParameter(int hours)
	{
		m_value = hours;
		m_isEnabled = true;
	}

	@Override
	public String toString()
	{
		return String.valueOf(m_value);
	}

	public static HoursParameter Parse(RawTariffParameter parameters)
	{
		HoursParameter hoursParameter;

		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			hoursParameter = new HoursParameter();
		}
		else {
			String sHours = parameters.GetDictionaryParameters().get(PARAMETER_NAME);
			// Text that is not a plain integer, such as "1.5", makes parseInt throw, so the whole
			// parse fails instead of falling back to a disabled instance.
			int value = Integer.parseInt(sHours);

			hoursParameter = new HoursParameter(value);
		}

		return hoursParameter;
	}
}
