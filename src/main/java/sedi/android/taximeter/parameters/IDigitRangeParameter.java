package sedi.android.taximeter.parameters;

/**
 * A condition on a whole-number range [from, to).
 */
public interface IDigitRangeParameter
{
    public int GetFrom();
    public void SetFrom(int from);
    public int GetTo();
    public void SetTo(int to);
}
