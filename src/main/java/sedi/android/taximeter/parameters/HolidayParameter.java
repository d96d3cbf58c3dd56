/*
 * Holds a calendar-day condition (day and month, no year) for a tariff and builds it from the raw
 * tariff's name/value dictionary in Parse. An absent "Holiday" key yields a disabled instance set
 * to 1.1, and a present key yields an enabled instance with the parsed day and month. IsMatch
 * tests a Joda DateTime against that day, and FindConflict flags two holidays on the same date.
 */
package sedi.android.taximeter.parameters;

import org.joda.time.DateTime;

public class HolidayParameter implements IParameter
{
	public static String PARAMETER_NAME = "Holiday";

	private int m_day;
	private int m_month;
	private boolean m_isEnabled;
	/**
	 * Starts as true and changes only through SetCondition; no method in this class reads it.
	 */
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
		// Only this instance's enabled flag is checked, not the other's, and the exact class
		// comparison means a subclass instance never conflicts.
		return this.IsEnabled() && parameter.getClass() == HolidayParameter.class &&
				((HolidayParameter)parameter).GetDay() == m_day &&
				((HolidayParameter)parameter).GetMonth() == m_month;
	}

	public String GetDetails()
	{
		if (!IsEnabled())
			return "";

		return String.format("Праздник %1$s; ", this.toString());
	}
	//endregion

	public int GetDay()
	{
		return m_day;
	}

	public void SetDay(int day)
	{
		m_day = day;
	}

	public int GetMonth()
	{
		return m_month;
	}

	public void SetMonth(int month)
	{
		m_month = month;
	}

	public void SetEnabled(boolean isEnabled)
	{
		this.m_isEnabled = isEnabled;
	}

	/**
	 * Used when the key is absent: the instance stays disabled and 1.1 is only a placeholder.
	 */
	private HolidayParameter()
	{
		m_day = 1;
		m_month = 1;
	}

	private HolidayParameter(int day, int month)
	{
		m_day = day;
		m_month = month;
		m_isEnabled = true;
	}

	@Override
	public String toString()
	{
		return String.format("%1$d.%2$d", m_day, m_month);
	}

	public boolean IsMatch(DateTime currentDate)
	{
		// The year is ignored, so day 8 and month 3 match 8 March of any year.
		return currentDate.getDayOfMonth() == m_day && currentDate.getMonthOfYear() == m_month;
	}

	public static HolidayParameter Parse(RawTariffParameter parameters)
	{
		HolidayParameter parameter;

		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			parameter = new HolidayParameter();
		}
		else {
			String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);
			// Dots become slashes, so "8.3" and "8/3" both split into ["8", "3"]; any other number
			// of parts throws, and non-numeric parts make parseInt throw NumberFormatException.
			String[] range = value.replace(".", "/").split("/");

			if (range.length != 2) {
				throw new NegativeArraySizeException("Incorrect values " + PARAMETER_NAME);
			}

			int day = Integer.parseInt(range[0]);
			int month = Integer.parseInt(range[1]);

			parameter = new HolidayParameter(day, month);
		}

		return parameter;
	}
}
