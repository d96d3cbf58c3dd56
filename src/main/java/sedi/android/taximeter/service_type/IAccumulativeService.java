package sedi.android.taximeter.service_type;

import sedi.android.taximeter.HistoryValues;

/**
 * A cost service that accumulates over the trip.
 */
public interface IAccumulativeService extends ICostService
{
    public HistoryValues GetHistoryValues();
}
