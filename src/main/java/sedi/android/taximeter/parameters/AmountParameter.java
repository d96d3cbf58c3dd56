/*
 * Holds an integer amount read from the raw tariff dictionary under the "Amount" key. Parse builds
 * an enabled instance when the key is present, and a disabled one with value 1 when it is absent.
 * FindConflict always reports no conflict, so any number of these parameters can coexist.
 */
package sedi.android.taximeter.parameters;

public class AmountParameter implements IParameter
{
	public static String PARAMETER_NAME = "Amount";

	private int m_value = 1;
	private boolean m_isCondition = true;
	private boolean m_isEnabled = false;

	private AmountParameter() {}
	private AmountParameter(int amount)
	{
		this.m_value = amount;
		m_isEnabled = true;
	}

	public int GetValue() { return m_value; }


	@Override
	public boolean IsEnabled() { return m_isEnabled; }

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	@Override
	public void SetEnabled(boolean isEnabled)
	{
		this.m_isEnabled = isEnabled;
	}

	@Override
	public boolean IsCondition() { return m_isCondition; }

    @Override
    public String toString() {
	    return String.valueOf(m_value);
    }

    /**
     * The value must be a plain integer string, e.g. "3" gives GetValue 3; Integer.parseInt throws
     * NumberFormatException for anything else.
     */
    public static AmountParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			AmountParameter parameter = new AmountParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		int amount = Integer.parseInt(value);

		AmountParameter parameter = new AmountParameter(amount);

		return parameter;
	}

	public boolean FindConflict(IParameter parameter) { return false; }
}
