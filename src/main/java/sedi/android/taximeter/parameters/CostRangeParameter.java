/*
 * Describes a tariff condition on the current cost as a half-open integer range [from, to) parsed
 * from the "CostRange" key. IsInRange tests a cost against it. FindConflict decides whether two
 * ranges overlap, while allowing ranges that only touch at an endpoint.
 */
package sedi.android.taximeter.parameters;

public class CostRangeParameter implements IParameter, IDigitRangeParameter
{
	public static String PARAMETER_NAME = "CostRange";

	private boolean m_isEnabled = false;
	private boolean m_isCondition = true;

	// первое значение диапазона
	private int m_from;

	// верхняя граница диапазона
	private int m_to;

	private CostRangeParameter()
	{
	}
	private CostRangeParameter(int from, int to)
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
	public boolean IsCondition()
	{
		return m_isCondition;
	}

	@Override
	public void SetFrom(int from)
	{
		this.m_from = from;
	}

	@Override
	public void SetTo(int to)
	{
		this.m_to = to;
	}

	@Override
	public int GetFrom()
	{
		return m_from;
	}
	@Override
	public int GetTo()
	{
		return m_to;
	}

    @Override
    public String toString() {
	    return String.format("%1$d - %2$d", m_from, m_to);
    }

    /**
     * For 100-500, a cost of 100 is in range and 500 is not.
     */
    public boolean IsInRange(int currentCost)
	{
		return (m_from <= currentCost && m_to > currentCost);
	}

	public static CostRangeParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			CostRangeParameter parameter = new CostRangeParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		// The value must be two non-negative integers joined by one hyphen, e.g. "100-500"; a
		// minus sign would add another split point, and parseInt would then fail.
		String[] rangeValues = value.split("-");

		int from = Integer.parseInt(rangeValues[0]);
		int to = Integer.parseInt(rangeValues[1]);

		CostRangeParameter parameter = new CostRangeParameter(from, to);

		return parameter;
	}

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	public boolean FindConflict(IParameter parameter)
	{
		if (this.IsEnabled() && parameter.getClass() == CostRangeParameter.class)
		{
			CostRangeParameter costRangeParameter = (CostRangeParameter) parameter;

			// A zero-width range such as 200-200 skips the endpoint exemption, so it conflicts
			// with any range that contains 200.
			boolean incorrectRange = m_from == m_to;
			// Ranges that meet exactly at an endpoint, e.g. 0-100 and 100-200, are exempt. By
			// contrast, 0-100 against 50-150 passes this test and then conflicts, because
			// IsInRange(50) is true.
			boolean wideCostRangeParameter = m_to != costRangeParameter.GetFrom() && costRangeParameter.GetTo() != m_from;
			boolean hasConflict = (incorrectRange || wideCostRangeParameter) && (IsInRange(costRangeParameter.GetFrom()) || IsInRange(costRangeParameter.GetTo()) || costRangeParameter.IsInRange(m_from) || costRangeParameter.IsInRange(m_to));
			return hasConflict;
		}

		return false;
	}
}
