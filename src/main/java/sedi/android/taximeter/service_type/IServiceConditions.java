package sedi.android.taximeter.service_type;

import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;

/**
 * A service chosen by time, calendar and geo conditions.
 */
public interface IServiceConditions
{
    public MutexCalendarParameter GetMutexCalendarParameter();
    public MutexGeoParameter GetMutexGeoParameter();
    public TimeRangeParameter GetTimeRange();
}
