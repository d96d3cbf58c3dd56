/*
 * Holds one span of the taximeter history: a start time, an end time set later, the RateAllowance
 * in effect and the value summed over the span. HistoryValues creates these spans and extends the
 * last one while the allowance stays the same.
 */
package sedi.android.taximeter;

import org.joda.time.DateTime;

import sedi.android.taximeter.service_type.RateAllowance;

public class HistoryValueItem {
    private DateTime mFrom;
    private DateTime mTo;
    private RateAllowance mRateAllowance;
    private double mValue;
    
    public HistoryValueItem(DateTime aFrom, RateAllowance aRateAllowance) {
        mFrom = aFrom;
        mRateAllowance = aRateAllowance;
    }

    public RateAllowance getRateAllowance() {
        return mRateAllowance;
    }
    
    public DateTime getFrom() {
        return mFrom;
    }
    
    public DateTime getTo() {
        return mTo;
    }
    
    public void setTo(DateTime aTo) {
        mTo = aTo;
    }
    
    public double getValue() {
        return mValue;
    }
    
    public void setValue(double aValue) {
        mValue = aValue;
    }
}
