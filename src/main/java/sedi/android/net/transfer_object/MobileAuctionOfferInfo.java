/*
 * Pairs an offered value with text about the driver who made it, as listed among an auction's best
 * offers.
 */
package sedi.android.net.transfer_object;

public class MobileAuctionOfferInfo {
	public double OfferedValue;
	public String DriverInfo;

	public MobileAuctionOfferInfo(double offeredValue, String driverInfo) {
		OfferedValue = offeredValue;
		DriverInfo = driverInfo;
	}

	public MobileAuctionOfferInfo() {
	}
}
