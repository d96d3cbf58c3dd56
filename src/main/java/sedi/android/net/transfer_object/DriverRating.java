/*
 * Carries a driver's average mark and the number of marks behind it.
 */
package sedi.android.net.transfer_object;

public class DriverRating {
    public double Mark;
    public int MarkCount;

    public double getMark() {
        return Mark;
    }

    public int getMarkCount() {
        return MarkCount;
    }
}
