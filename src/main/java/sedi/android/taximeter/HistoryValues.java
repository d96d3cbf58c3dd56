/*
 * Records the taximeter's value history as a list of spans and sums all spans on request. A new
 * amount is merged into the last span when it continues under the same RateAllowance.
 */
package sedi.android.taximeter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.taximeter.service_type.RateAllowance;

public class HistoryValues {

    private List<HistoryValueItem> mHistoryValues = new ArrayList<HistoryValueItem>();

    public HistoryValues() {
        
    }

    public int getCount() {
        return mHistoryValues.size();
    }
    
    public double getTotalValue() {
        double totalValue = 0;
        for (HistoryValueItem item: mHistoryValues) {
            totalValue += item.getValue();
        }
        return totalValue;
    }
    
    /**
     * Adds aValue to the last span if that span has the same RateAllowance object (compared by
     * reference) and ended at most aIntervalSecond seconds ago; the span's end then moves to now.
     * Otherwise a new span runs from now minus aIntervalSecond to now. Example with
     * aIntervalSecond 5: a span that ended 3 s ago is merged, one that ended 7 s ago is not.
     */
    public void addValue(double aValue, int aIntervalSecond, RateAllowance aRateAllowance) {
        HistoryValueItem historyValue = null;
        // Walks to the end to find the last span; historyValue stays null for an empty list.
        Iterator <HistoryValueItem> it = mHistoryValues.iterator();
        while (it.hasNext()) {
            historyValue = it.next();
        }
        
        DateTime dateNow = DateTime.now();
        DateTime dateFrom = dateNow.minusSeconds(aIntervalSecond);
        
        if (historyValue != null && historyValue.getRateAllowance() == aRateAllowance && 
                Math.abs((Seconds.secondsBetween(historyValue.getTo(), dateNow).getSeconds())) <= aIntervalSecond) {
            historyValue.setTo(dateNow);
            double value = historyValue.getValue();
            value += aValue;
            historyValue.setValue(value);
        } else {
            HistoryValueItem hvItem = new HistoryValueItem(dateFrom, aRateAllowance);
            
            hvItem.setTo(dateNow);
            hvItem.setValue(aValue);
            mHistoryValues.add(hvItem);
        }
    }
}
