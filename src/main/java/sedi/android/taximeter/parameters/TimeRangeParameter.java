/*
 * Holds a time-of-day interval read from a tariff's raw dictionary and answers whether a moment
 * falls in it. Parse turns an "HH:mm-HH:mm" value into two DateTimes on 1970-01-01, so only hour
 * and minute take part in comparisons. IsInRange moves the current time onto that same day and
 * handles ranges that cross midnight. FindConflict compares this range with another one while this
 * one is enabled. A missing, "null" or unparseable value yields a disabled instance whose bounds
 * stay null.
 */
package sedi.android.taximeter.parameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import sedi.android.ui.ToastHelper;

public class TimeRangeParameter implements IParameter
{
	public static final String PARAMETER_NAME = "TimeRange";

	/**
	 * Bounds carry only hour and minute on 1970-01-01, so comparing their millis compares time of
	 * day.
	 */
	private DateTime m_fromTime;
	private DateTime m_toTime;
	private boolean m_isEnabled;

	public TimeRangeParameter()
	{
		
	}

	private TimeRangeParameter(DateTime fromTime, DateTime toTime)
	{
		m_fromTime = fromTime;
		m_toTime = toTime;
		m_isEnabled = true;
	}

	public DateTime GetFromDate()
	{
		return m_fromTime;
	}

	public void SetFromDate(DateTime from)
	{
		m_fromTime = from;
	}

	public DateTime GetToDate()
	{
		return m_toTime;
	}

	public void SetToDate(DateTime to)
	{
		m_toTime = to;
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

	public boolean IsInRange(DateTime currentTime)
	{
		boolean isInRange = true;

        // Moves the current time onto the same day as the bounds and drops its seconds, so
        // 08:00:59 is compared as 08:00.
        DateTime currTime = new DateTime(1970, 1, 1, currentTime.getHourOfDay(), currentTime.getMinuteOfHour(), 0);

        long leftTime = m_fromTime.getMillis();
        long rightTime = m_toTime.getMillis();
        long currentMillis = currTime.getMillis();

        // A from not after to is an ordinary range; otherwise the range crosses midnight. Both
        // bounds are exclusive: with 22:00-06:00, 23:00 and 05:00 match, while 12:00 and 22:00 do
        // not.
        if (leftTime <= rightTime)
        {
            if ((currentMillis <= leftTime || currentMillis >= rightTime))
            {
                isInRange = false;
            }
        }
        else
        {
            if (currentMillis <= leftTime && currentMillis >= rightTime)
            {
                isInRange = false;
            }
        }

		return isInRange;
	}

    public static TimeRangeParameter Parse(RawTariffParameter parameters)
    {
        if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
        {
            return new TimeRangeParameter();
        }
        else
        {
            String[] timeValues = parameters.GetDictionaryParameters().get(PARAMETER_NAME).split("-");

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            try
            {
                // a bound given as "null" leaves the range unset
                if (timeValues[0].equals("null") || timeValues[1].equals("null"))
                {
                    return new TimeRangeParameter();
                }
                Date parsedTime = formatter.parse(timeValues[0]);
                // Only the parsed hour and minute are kept, copied onto 1970-01-01 like the
                // current time in IsInRange.
                DateTime timeFrom = new DateTime(1970, 1, 1, parsedTime.getHours(), parsedTime.getMinutes(), 0);
                parsedTime = formatter.parse(timeValues[1]);
                DateTime timeTo = new DateTime(1970, 1, 1, parsedTime.getHours(), parsedTime.getMinutes(), 0);

                return new TimeRangeParameter(timeFrom, timeTo);
            }
            catch (ParseException e)
            {
                // Unparseable text yields a disabled instance instead of propagating the
                // exception.
                ToastHelper.showError(107, e);
                return new TimeRangeParameter();
            }
        }
    }

    /**
     * Same exclusive test as IsInRange, but on the raw millis of the value, so it expects a time
     * already placed on 1970-01-01, such as another range's bound.
     */
    private boolean IsInRangeForConflict(DateTime currentTime)
    {
        boolean isInRange = true;
        if (m_fromTime.getMillis() <= m_toTime.getMillis())
        {
            if ((currentTime.getMillis() <= m_fromTime.getMillis() || currentTime.getMillis() >= m_toTime.getMillis()))
            {
                isInRange = false;
            }
        }
        else
        {
            if (!(currentTime.getMillis() > m_fromTime.getMillis() || currentTime.getMillis() < m_toTime.getMillis()))
            {
                isInRange = false;
            }
        }

        return isInRange;
    }

    // null-safe comparison of time values
    private static boolean SameTime(DateTime first, DateTime second)
    {
        return first == null ? second == null : first.equals(second);
    }

	public boolean FindConflict(IParameter parameter)
	{
		boolean hasConflict = false;

        if(IsEnabled() && parameter.getClass() == TimeRangeParameter.class)
        {
            TimeRangeParameter timeRangeParameter = (TimeRangeParameter)parameter;

            // The only pair skipped is two exact complements, such as 08:00-20:00 against
            // 20:00-08:00, which share both bounds but cover different hours; a zero-length range
            // is never skipped.
            if(SameTime(m_fromTime, m_toTime) || !SameTime(m_fromTime, timeRangeParameter.GetToDate()) || !SameTime(m_toTime, timeRangeParameter.GetFromDate()))
            {
                // Identical ranges count as a conflict outright, because with exclusive bounds no
                // endpoint of one lies strictly inside the other.
                if(SameTime(m_fromTime, timeRangeParameter.GetFromDate()) && SameTime(m_toTime, timeRangeParameter.GetToDate()))
                {
                    hasConflict = true;
                } else {
                    // Otherwise the ranges conflict when any endpoint lies strictly inside the
                    // other range, e.g. 08:00-12:00 against 10:00-14:00.
                    if(IsInRangeForConflict(timeRangeParameter.GetFromDate())
                            || IsInRangeForConflict(timeRangeParameter.GetToDate())
                            || timeRangeParameter.IsInRangeForConflict(m_fromTime)
                            || timeRangeParameter.IsInRangeForConflict(m_toTime)){
                        hasConflict = true;
                    }
                }
            }
        }

		return hasConflict;
	}

	@Override
	public String toString()
	{
		// Needs both bounds set; prints them as HH:mm around a dash, the same shape Parse reads.
		return String.format("%1$s-%2$s",
			m_fromTime.toString(DateTimeFormat.forPattern("HH:mm")),
			m_toTime.toString(DateTimeFormat.forPattern("HH:mm")));
	}
	
	public String GetDetails()
	{
		return !IsEnabled() ? "" : String.format("Интервал времени: %1$s; ", toString());
	}
}
