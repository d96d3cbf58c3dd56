/*
 * Data for one special service: name, value, and whether the value is a percentage.
 */
package sedi.android.taximeter;

public class MobileSpecialService {
    public String Name;
    public int Value;
    public boolean IsPercentage;
}
