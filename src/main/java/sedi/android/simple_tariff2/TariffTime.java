/*
 * Hour and minute pair, stored as bytes, used as the start times of tariff periods.
 */
package sedi.android.simple_tariff2;

public class TariffTime {
    private byte m_hours;
    public byte GetHours(){
        return m_hours;
    }
    public void SetHours(byte value){
        m_hours = value;
    }

    private byte m_minutes;
    public byte GetMinutes(){
        return m_minutes;
    }
    public void SetMinutes(byte value){
        m_minutes = value;
    }

    public TariffTime() {
    }

    public TariffTime(byte hours, byte minutes){
        m_hours = hours;
        m_minutes = minutes;
    }

    /**
     * No zero padding: 7 hours and 5 minutes print as "7:5", which is the form the converter puts
     * into time intervals.
     */
    @Override
    public String toString() {
        return String.format("%s:%s", m_hours, m_minutes);
    }
}
