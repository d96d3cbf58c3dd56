/*
 * Holds one past order. It is filled through setters and read back only as the text of toString,
 * which the history list shows as each row. The status text starts as a fixed default and changes
 * only if setStatus is called.
 */
package sedi.driverclient.activities.order_history_activity;

import org.joda.time.DateTime;

public class HistoryOrder {

    private int mOrderId;
    private DateTime mDateTimes;
    private int mCost;
    private String mStatus = "Успешно завершен";
    private String mDescription;
    private String mOwner;

    public void setOrderId(int mOrderId) {
        this.mOrderId = mOrderId;
    }

    public void setDateTimes(DateTime mDateTimes) {
        this.mDateTimes = mDateTimes;
    }

    public void setCost(int mCost) {
        this.mCost = mCost;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setOwner(String mOwner) {
        this.mOwner = mOwner;
    }

    @Override
    public String toString() {
        // The date must be set before this runs, because it is formatted directly with the pattern
        // dd.MM.yyyy HH:mm. String fields that were never set print as "null".
        String result = String.format("%d; %s; Стоимость: %d; Маршрут: %s; Владелец: %s; Статус: %s;",
                mOrderId, mDateTimes.toString("dd.MM.yyyy HH:mm"), mCost, mDescription, mOwner, mStatus);
        return result;
    }
}
