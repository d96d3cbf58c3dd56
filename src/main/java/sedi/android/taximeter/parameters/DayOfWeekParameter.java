/*
 * Restricts a tariff to one weekday taken from the "DayOfWeek" key and matches it against a Joda
 * DateTime. When the key is absent, Parse yields a disabled instance with no day, so toString and
 * IsMatch need a parsed or explicitly set day. FindConflict flags two parameters naming the same
 * day when this one is enabled. GetDetails builds a Russian display label.
 */
package sedi.android.taximeter.parameters;

import org.joda.time.DateTime;

import sedi.android.taximeter.enums.DayOfWeek;

public class DayOfWeekParameter implements IParameter
{
	public static String PARAMETER_NAME = "DayOfWeek";

	private DayOfWeek m_dayOfWeek;
	private boolean m_isCondition = true;
	private boolean m_isEnabled = false;

	public DayOfWeekParameter()
	{
	}
	public DayOfWeekParameter(DayOfWeek dayOfWeek)
	{
		m_dayOfWeek = dayOfWeek;
		m_isEnabled = true;
	}

	public DayOfWeek GetDayOfWeek()	{ return m_dayOfWeek; }
	public void SetDayOfWeek(DayOfWeek dayOfWeek) { m_dayOfWeek = dayOfWeek; }

	@Override
	public boolean IsEnabled() { return m_isEnabled; }
	@Override
	public void SetEnabled(boolean isEnabled) { m_isEnabled = isEnabled; }

	@Override
	public boolean IsCondition() { return m_isCondition; }

    @Override
    public String toString() {
	    return m_dayOfWeek.toString();
    }

    public boolean IsMatch(DateTime currentDate)
	{
		// Joda numbers the days from 1 for Monday to 7 for Sunday, so GetCode must use the same
		// numbering for a match.
		return currentDate.getDayOfWeek() == m_dayOfWeek.GetCode();
	}

	public static DayOfWeekParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			DayOfWeekParameter parameter = new DayOfWeekParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		// Enum valueOf is case-sensitive and needs the exact constant name, e.g. "Monday"; any
		// other string throws IllegalArgumentException.
		DayOfWeek dayOfWeek = DayOfWeek.valueOf(value);

		DayOfWeekParameter parameter = new DayOfWeekParameter(dayOfWeek);

		return parameter;
	}

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	public boolean FindConflict(IParameter parameter)
	{
		if (this.IsEnabled() && parameter.getClass() == DayOfWeekParameter.class)
		{
			DayOfWeekParameter dayOfWeekParameter = (DayOfWeekParameter) parameter;
			return (dayOfWeekParameter.GetDayOfWeek() == this.GetDayOfWeek());
		}

		return false;
	}

	public String GetDetails()
	{
		// A disabled parameter yields an empty string rather than a labelled line.
		if (!IsEnabled())
			return "";

		// A day that matches no branch leaves the label empty, but the prefix text is still
		// produced.
		String dayOfWeekText = "";
		if (m_dayOfWeek == DayOfWeek.Monday) dayOfWeekText = "Понедельник";
		if (m_dayOfWeek == DayOfWeek.Tuesday) dayOfWeekText = "Вторник";
		if (m_dayOfWeek == DayOfWeek.Wednesday) dayOfWeekText = "Среда";
		if (m_dayOfWeek == DayOfWeek.Thursday) dayOfWeekText = "Четверг";
		if (m_dayOfWeek == DayOfWeek.Friday) dayOfWeekText = "Пятница";
		if (m_dayOfWeek == DayOfWeek.Saturday) dayOfWeekText = "Суббота";
		if (m_dayOfWeek == DayOfWeek.Sunday) dayOfWeekText = "Воскресенье";
		return String.format("День недели %1$s; ", dayOfWeekText);
	}
}
