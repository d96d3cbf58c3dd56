/*
 * Pairs a car id with its car number text.
 */
package sedi.android.net.transfer_object;

public class ShortCarInfo {
	public int CarID;
	public String CarNumber;

    public ShortCarInfo() {
    }

    public ShortCarInfo(int carID, String carNumber) {
        CarID = carID;
        CarNumber = carNumber;
    }
}
