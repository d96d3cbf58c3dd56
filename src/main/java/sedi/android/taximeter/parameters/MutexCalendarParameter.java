/*
 * Wraps a holiday and a day-of-week parameter so that a single selected one of them acts as the
 * calendar condition. The two-argument constructor selects the day-of-week parameter if it is
 * enabled and otherwise the holiday one. Enabled state, name, text, details and conflict checks
 * are then taken from the selection or from the stored parameter of the same class. After the
 * no-argument constructor nothing is selected, so IsEnabled returns false and SetEnabled does
 * nothing, while the other members dereference the selection.
 */
package sedi.android.taximeter.parameters;

public class MutexCalendarParameter implements IParameter
{
    private HolidayParameter m_holidayParameter;
    private DayOfWeekParameter m_dayOfWeekParameter;
    private IParameter m_selectedParameter;

    public MutexCalendarParameter() {}

    public MutexCalendarParameter(HolidayParameter holidayParameter, DayOfWeekParameter dayOfWeekParameter)
    {
        m_holidayParameter = holidayParameter;
        m_dayOfWeekParameter = dayOfWeekParameter;
        // Day of week takes priority: if both are enabled the holiday is not selected, and if
        // neither is enabled the disabled holiday becomes the selection.
        SetParameter(m_dayOfWeekParameter.IsEnabled() ? m_dayOfWeekParameter : m_holidayParameter);
        SetEnabled(m_selectedParameter.IsEnabled());
    }

    public HolidayParameter GetHolidayParameter()
    {
        return m_holidayParameter;
    }

    public DayOfWeekParameter GetDayOfWeekParameter()
    {
        return m_dayOfWeekParameter;
    }

    public IParameter GetParameter()
    {
        return m_selectedParameter;
    }

    public void SetParameter(IParameter parameter)
    {
        // A parameter of any other class is ignored and the previous selection, possibly null, is
        // kept.
        if (parameter.getClass() == HolidayParameter.class || parameter.getClass() == DayOfWeekParameter.class)
        {
            m_selectedParameter = parameter;
        }
    }

    //region IParameter memebers
    public boolean IsEnabled()
    {
        return m_selectedParameter != null ? m_selectedParameter.IsEnabled() : false;
    }

    public void SetEnabled(boolean isEnabled)
    {
        // Only the selection is switched; the unselected parameter keeps its own enabled flag.
        if (m_selectedParameter != null)
            this.m_selectedParameter.SetEnabled(isEnabled);
    }

    public boolean IsCondition()
    {
        return true;
    }

    @Override
    public void SetCondition(boolean isCondition) { }

    public String GetParameterName()
    {
        return m_selectedParameter.getClass() == HolidayParameter.class ? HolidayParameter.PARAMETER_NAME : (
                m_selectedParameter.getClass() == DayOfWeekParameter.class ? DayOfWeekParameter.PARAMETER_NAME : "");
    }

    @Override
    public String toString()
    {
        return m_selectedParameter.getClass() == HolidayParameter.class ||
                m_selectedParameter.getClass() == DayOfWeekParameter.class ?
                m_selectedParameter.toString() : "";
    }

    public boolean FindConflict(IParameter parameter)
    {
        // Only two calendar wrappers whose selections are of the same class can conflict; a
        // holiday against a day of week returns false. The check runs on this wrapper's stored
        // field of that class, which can differ from the selection if SetParameter was given
        // another instance.
        if (parameter.getClass() == MutexCalendarParameter.class)
        {
            MutexCalendarParameter mutexCalendarParameter = (MutexCalendarParameter)parameter;

            if (m_selectedParameter.getClass() == HolidayParameter.class &&
                    mutexCalendarParameter.GetParameter().getClass() == HolidayParameter.class)
            {
                return m_holidayParameter.FindConflict(mutexCalendarParameter.GetParameter());
            }

            if (m_selectedParameter.getClass() == DayOfWeekParameter.class &&
                    mutexCalendarParameter.GetParameter().getClass() == DayOfWeekParameter.class)
            {
                return m_dayOfWeekParameter.FindConflict(mutexCalendarParameter.GetParameter());
            }
        }

        return false;
    }

    public String GetDetails()
    {
        // The enabled test uses the selection, but the text comes from the stored field of the
        // same class.
        if (!m_selectedParameter.IsEnabled())
            return "";

        return m_selectedParameter.getClass() == HolidayParameter.class ? m_holidayParameter.GetDetails() : (
                m_selectedParameter.getClass() == DayOfWeekParameter.class ? m_dayOfWeekParameter.GetDetails() : ""
        );
    }
    //endregion
}
