/*
 * Immutable pair of an order id and a flag, kept by OrderManager for orders whose assignment alert
 * was shown.
 */
package sedi.android.orders;

public class NotifiedOrder {

    private int mId;
    private boolean isAdded;

    public NotifiedOrder(int mId, boolean isAdded) {
        this.mId = mId;
        this.isAdded = isAdded;
    }

    public int getId() {
        return mId;
    }

    public boolean isAdded() {
        return isAdded;
    }

}
