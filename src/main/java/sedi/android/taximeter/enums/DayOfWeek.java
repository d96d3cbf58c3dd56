package sedi.android.taximeter.enums;

/**
 * Day of week of a tariff condition. The names are written into tariff strings, and the codes
 * follow Joda's numbering, Monday 1 to Sunday 7.
 */
public enum DayOfWeek
{
    Monday(1),
    Tuesday(2),
    Wednesday(3),
    Thursday(4),
    Friday(5),
    Saturday(6),
    Sunday(7);

    private int m_code;

    DayOfWeek(int code)
    {
        m_code = code;
    }

    public int GetCode(){return m_code;}
}
