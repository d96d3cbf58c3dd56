package sedi.android.taximeter.parameters;

/**
 * A tariff condition or value parsed from a tariff row.
 */
public interface IParameter
{
    public boolean IsEnabled();
    public void SetEnabled(boolean isEnabled);
    public boolean IsCondition();
    public void SetCondition(boolean isCondition);
}
