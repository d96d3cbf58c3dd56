/*
 * Holds a range of travel time read from a tariff's raw dictionary together with a running total
 * of time travelled. Parse builds the range, AddOffsetTravelTime adds to the total, and IsMatch
 * tests that total against the half-open range from (inclusive) to to (exclusive). It reports
 * itself as not a condition, and SetEnabled has no effect, so only Parse can enable it.
 */
package sedi.android.taximeter.parameters;

import sedi.android.ui.ToastHelper;

public class TravelTimeRangeParameter implements IDigitRangeParameter, IParameter
{
	public static String ParameterName = "TravelTimeRange";

	public String ToString()
	{
		return String.format("%s-%s", m_from, m_to);
	}

	private int m_from;
	private int m_to;

	/**
	 * Travel time gathered so far, starting at 0.
	 */
	public Double AccumulatedTravelTime = 0.0;
	private boolean m_isEnabled;

	private TravelTimeRangeParameter() { }

	private TravelTimeRangeParameter(int fromTravelTime, int toTravelTime)
	{
		m_from = fromTravelTime;
		m_to = toTravelTime;
		m_isEnabled = true;
	}

	public static TravelTimeRangeParameter Parse(RawTariffParameter parameters)
	{
		TravelTimeRangeParameter parameter;
		if (!parameters.GetDictionaryParameters().containsKey(ParameterName))
		{
			parameter = new TravelTimeRangeParameter();
		}
		else
		{
			try
			{
				String values = parameters.GetDictionaryParameters().get(ParameterName);
				String[] timeValues = values.split("-");
				// Anything but exactly two parts, e.g. "1" or "1-2-3", is rejected; this and any
				// parseInt failure are caught below and leave a disabled instance.
				if (timeValues.length != 2) throw new Exception(String.format("Incorrect values %s", ParameterName));
				int hoursFrom = Integer.parseInt(timeValues[0]);
				int hoursTo = Integer.parseInt(timeValues[1]);
				parameter = new TravelTimeRangeParameter(hoursFrom, hoursTo);
			}
			catch (Exception e)
			{
				ToastHelper.showError(108, e);
				parameter = new TravelTimeRangeParameter();
			}
		}
		return parameter;
	}

	public boolean IsInRange(Double travelTime)
	{
		return m_from <= travelTime && m_to > travelTime;
	}

	public boolean IsMatch()
	{
		// With range 1-3, a total of 1.0 or 2.5 matches and 3.0 does not.
		return IsInRange(AccumulatedTravelTime);
	}

	public boolean FindConflict(IParameter parameter)
	{
		boolean hasConflict = false;

		// instanceof also accepts subclasses, unlike the exact class checks in the other
		// parameters.
		if(m_isEnabled && parameter instanceof TravelTimeRangeParameter)
		{
			TravelTimeRangeParameter timeRangeParameter = (TravelTimeRangeParameter)parameter;
			// Ranges that meet end to start, such as 1-3 and 3-5, are not tested, since the shared
			// bound lies inside the second range and would count as overlap.
			if(m_from == m_to || (m_to != timeRangeParameter.m_from && timeRangeParameter.m_to != m_from))
			{
				// The int bounds are turned into Double to fit IsInRange; the value is unchanged.
				if(IsInRange(Double.parseDouble(String.valueOf(timeRangeParameter.m_from)))
					|| IsInRange(Double.parseDouble(String.valueOf(timeRangeParameter.m_to)))
					|| timeRangeParameter.IsInRange(Double.parseDouble(String.valueOf(m_from)))
					|| timeRangeParameter.IsInRange(Double.parseDouble(String.valueOf(m_to))))
				{
					hasConflict = true;
				}
			}
		}
		return hasConflict;
	}

	public void AddOffsetTravelTime(Double value)
	{
		// Unboxes and reboxes the total, so a null argument throws.
		AccumulatedTravelTime += value;
	}

	public String GetDetails()
	{
		return !m_isEnabled ? ""
				: String.format("Время поездки %s ч.; ", ToString());
	}

	@Override
	public int GetFrom()
	{
		return m_from;
	}

	@Override
	public void SetFrom(int from)
	{
		m_from = from;
	}

	@Override
	public int GetTo()
	{
		return m_to;
	}

	@Override
	public void SetTo(int to)
	{
		m_to = to;
	}

	@Override
	public void SetEnabled(boolean isEnabled) {}

	@Override
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	@Override
	public void SetCondition(boolean isCondition) { }

	@Override
	public boolean IsCondition()
	{
		return false;
	}
}
