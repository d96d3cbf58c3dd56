/*
 * Tracks distance travelled against a half-open integer range [from, to) parsed from the
 * "DistanceRange" key. Callers feed increments through AddOffsetDistance, and IsMatch reports
 * whether the running total currently lies inside the range, so the instance carries state across
 * calls. FindConflict applies the same overlap rule as the cost range and lets ranges touch at an
 * endpoint.
 */
package sedi.android.taximeter.parameters;

public class DistanceRangeParameter implements IParameter, IDigitRangeParameter
{
	public static String PARAMETER_NAME = "DistanceRange";

	private int m_from;
	private int m_to;
	/**
	 * Running total that starts at 0 and is changed only by AddOffsetDistance; changing the bounds
	 * does not reset it.
	 */
	private double m_accumulatedDistance;
	private boolean m_isCondition = true;
	private boolean m_isEnabled = false;

	private DistanceRangeParameter() {}
	private DistanceRangeParameter(int from, int to)
	{
		m_from = from;
		m_to = to;
		m_isEnabled = true;
	}

	@Override
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	@Override
	public void SetEnabled(boolean isEnabled)
	{
		this.m_isEnabled = isEnabled;
	}

	@Override
	public boolean IsCondition() { return m_isCondition; }

	public int GetFrom()
	{
		return m_from;
	}
	@Override
	public void SetFrom(int from) { m_from = from; }

	public int GetTo()
	{
		return m_to;
	}
	@Override
	public void SetTo(int to)
	{
		m_to = to;
	}

	public double GetAccumulatedDistance() { return m_accumulatedDistance; }

    @Override
    public String toString() {
        return  String.format("%1$d - %2$d", m_from, m_to);
    }

    /**
     * Takes a double so that fractional totals compare against the integer bounds, e.g. with 0-5,
     * a total of 4.99 matches and 5.0 does not.
     */
    public boolean IsInRange(double distance)
	{
		return (m_from <= distance && m_to > distance);
	}

	public boolean IsMatch()
	{
		return IsInRange(m_accumulatedDistance);
	}

	public void AddOffsetDistance(double distance)
	{
		m_accumulatedDistance += distance;
	}

	public static DistanceRangeParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			DistanceRangeParameter parameter = new DistanceRangeParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		// "2-10" gives from 2 and to 10; the value needs exactly one hyphen between two
		// non-negative integers.
		String[] rangeValues = value.split("-");

		int from = Integer.parseInt(rangeValues[0]);
		int to = Integer.parseInt(rangeValues[1]);

		DistanceRangeParameter parameter = new DistanceRangeParameter(from, to);

		return parameter;
	}

	@Override
	public void SetCondition(boolean condition)
	{
		m_isCondition = condition;
	}

	public boolean FindConflict(IParameter parameter)
	{
		if (this.IsEnabled() && parameter.getClass() == DistanceRangeParameter.class)
		{
			DistanceRangeParameter distanceRangeParameter = (DistanceRangeParameter) parameter;

			// A zero-width range skips the endpoint exemption. Otherwise 0-5 against 5-10 is
			// allowed, while 0-5 against 3-8 conflicts because 3 lies in 0-5.
			boolean hasConflict =
					(
						m_from == m_to
						|| (
							m_to != distanceRangeParameter.GetFrom()
							&& distanceRangeParameter.GetTo() != m_from
						)
					) &&
					(
						IsInRange(distanceRangeParameter.GetFrom())
						|| IsInRange(distanceRangeParameter.GetTo())
						|| distanceRangeParameter.IsInRange(m_from)
						|| distanceRangeParameter.IsInRange(m_to)
					);

			return hasConflict;
		}

		return false;
	}

	public String GetDetails()
	{
		if (!IsEnabled())
			return "";

		return String.format("Интервал расстояния %1$s; ", toString());
	}
}
