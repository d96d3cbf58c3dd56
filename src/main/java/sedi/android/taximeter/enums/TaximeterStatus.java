/*
 * Taximeter states, each with a fixed integer code from 0 to 3. GetEnum maps a code back to its
 * state and returns Free for any code outside that range, so unknown input never throws.
 */
package sedi.android.taximeter.enums;

public enum TaximeterStatus
{
    Free(0),
    WaitingForCustomer(1),
    Work(2),
    Finish(3);

    private int m_code;

    TaximeterStatus(int code)
    {
        m_code = code;
    }

    public int getCode(){return m_code;}

    public static TaximeterStatus GetEnum(int code)
    {
        TaximeterStatus ret = Free;
        switch (code)
        {
            case 0:
                ret = Free;
                break;
            case 1:
                ret = WaitingForCustomer;
                break;
            case 2:
                ret = Work;
                break;
            case 3:
                ret = Finish;
                break;
        }
        return ret;
    }
}
