/*
 * Wraps a yes/no flag from the "ClientInCar" key of the raw tariff dictionary. Both constructors
 * enable the instance, so Parse returns an enabled parameter even when the key is absent.
 * FindConflict treats two parameters with the same flag as conflicting when this one is enabled.
 */
package sedi.android.taximeter.parameters;

public class ClientInCarParameter implements IParameter
{
	public static String PARAMETER_NAME = "ClientInCar";

	private boolean m_clientInCar;
	private boolean m_isCondition = true;
	private boolean m_isEnabled = false;

	/**
	 * Used when the key is missing, so the default is an enabled parameter that expects the client
	 * to be in the car, not a disabled one.
	 */
	private ClientInCarParameter()
	{
		m_clientInCar = true;
		m_isEnabled = true;
	}
	private ClientInCarParameter(boolean clientInCar)
	{
		m_clientInCar = clientInCar;
		m_isEnabled = true;
	}

	@Override
	public void SetEnabled(boolean enabled)
	{
		m_isEnabled=enabled;
	}

	@Override
	public boolean IsEnabled()
	{
		return m_isEnabled;
	}

	@Override
	public boolean IsCondition()
	{
		return m_isCondition;
	}

	public boolean IsClientInCar() { return m_clientInCar; }
	public void SetClientInCar(boolean clientInCar) { m_clientInCar = clientInCar; }

    @Override
    public String toString() {
	    return String.valueOf(m_clientInCar);
    }

    public static ClientInCarParameter Parse(RawTariffParameter parameters)
	{
		if (!parameters.GetDictionaryParameters().containsKey(PARAMETER_NAME))
		{
			ClientInCarParameter parameter = new ClientInCarParameter();
			return parameter;
		}

		String value = parameters.GetDictionaryParameters().get(PARAMETER_NAME);

		// Boolean.parseBoolean returns true only for "true" in any letter case; every other
		// string, including "yes" or "1", yields false.
		boolean clientInCar = Boolean.parseBoolean(value.toLowerCase());

		ClientInCarParameter parameter = new ClientInCarParameter(clientInCar);

		return parameter;
	}

	@Override
	public void SetCondition(boolean isCondition)
	{
		this.m_isCondition = isCondition;
	}

	public boolean FindConflict(IParameter parameter)
	{
		// Only an exact ClientInCarParameter class match is compared; subclasses and other
		// parameter types never conflict.
		if (this.IsEnabled() && parameter.getClass() == ClientInCarParameter.class)
		{
			ClientInCarParameter clientInCarParameter = (ClientInCarParameter) parameter;
			return (clientInCarParameter.IsClientInCar() == this.IsClientInCar());
		}

		return false;
	}
}
