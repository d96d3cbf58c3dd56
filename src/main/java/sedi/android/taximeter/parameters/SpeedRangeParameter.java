/*
 * Holds a speed interval read from a tariff's raw dictionary and answers whether a speed falls in
 * it. Parse builds the instance, IsInRange tests a value against the half-open range from
 * (inclusive) to to (exclusive), and FindConflict reports overlap with another speed range while
 * this one is enabled.
 */
package sedi.android.taximeter.parameters;

public class SpeedRangeParameter implements IParameter, IDigitRangeParameter
{
	public static final String PARAMETER_NAME = "SpeedRange";

	private int m_from;
	private int m_to;
	private boolean mIsEnabled;

	/**
	 * Used when the key is absent: the parameter stays disabled with both bounds 0.
	 */
	private SpeedRangeParameter()	{ }
	
	private SpeedRangeParameter(int fromSpeed, int toSpeed)
	{
		m_from = fromSpeed;
		m_to = toSpeed;
		mIsEnabled = true;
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
	public boolean IsEnabled()
	{
		return mIsEnabled;
	}
	
	@Override
	public void SetEnabled(boolean isEnabled)
	{
		mIsEnabled = isEnabled;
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
		return String.format("%1$d - %2$d", m_from, m_to);
	}
	
	public boolean IsInRange(double currentSpeed)
	{
		// Half-open: with range 20-40, speed 20 matches and 40 does not.
		return m_from <= currentSpeed && m_to > currentSpeed;
	}
	
	public static SpeedRangeParameter Parse(RawTariffParameter parameters)
	{
		SpeedRangeParameter speedParameter;
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			speedParameter = new SpeedRangeParameter();
		}
		else
		{
			// The value must hold two integers around a single '-', e.g. "20-40"; a missing second
			// part or non-numeric text throws here, since nothing catches it.
			String[] speedValues = parameters.GetDictionaryParameters().get(PARAMETER_NAME).split("-");
			int speedFrom = Integer.parseInt(speedValues[0]);
			int speedTo = Integer.parseInt(speedValues[1]);
			speedParameter = new SpeedRangeParameter(speedFrom, speedTo);
		}
		return speedParameter;
	}

	public boolean FindConflict(IParameter parameter)
	{
		if(IsEnabled() && parameter.getClass() == SpeedRangeParameter.class)
		{
			boolean hasConflict = false;
			SpeedRangeParameter speedRangeParameter = (SpeedRangeParameter)parameter;
			
			// Ranges that touch end to start, like 0-40 and 40-60, skip the overlap test, because
			// the shared bound 40 lies inside the second range and would otherwise count as a
			// conflict; a zero-width range is always tested.
			if(m_from == m_to || (m_to != speedRangeParameter.GetFrom() && speedRangeParameter.GetTo() != m_from))
			{
				if(IsInRange(speedRangeParameter.GetFrom()) 
				|| IsInRange(speedRangeParameter.GetTo())
				|| speedRangeParameter.IsInRange(m_from)
				|| speedRangeParameter.IsInRange(m_to))
				{
					hasConflict = true;
				}
			}
			
			return hasConflict;
		}
		return false;
	}

	public String GetDetails()
	{
		// A disabled parameter contributes an empty string, so details of several parameters can
		// be concatenated.
		return !IsEnabled() ? "" : String.format("Интервал скорости: %1$s; ", toString());
	}
}
