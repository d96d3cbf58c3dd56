/*
 * Holds auction data for one order, which toBourseOrder turns into a BourseOrderInfo with derived
 * texts and a started auction timer.
 */
package sedi.android.net.transfer_object;

import org.joda.time.DateTime;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.utils.Utils;

public class MobileAuction {
	public int AuctionId;
	public boolean TakingPart;
	public int OrderId;
	public int SecondsToFinish;
	public LatLong[] RoutePoints;
	public String Address;
	public String Description;
	public String OfferOrderMessage;
	public DateTime OrderTime;
	public String StartTime;
	public OrderType Type;
	public AuctionType AuctionType_2;
	public String ExternalSystem;
	public boolean WasOfferFromDriver;
	public MobileAuctionOfferInfo[] BestOffers;
	public double RecommendedOfferedValue;
	public double Cost;

	/**
	 * Passes the offer message plus the texts under keys 5 and 4 from Utils.GetTextByKey to the
	 * constructor. It then copies the auction fields across and starts the auction timer last.
	 */
	public BourseOrderInfo toBourseOrder() {
		BourseOrderInfo result = new BourseOrderInfo(this.OrderId,
				this.OfferOrderMessage,
				Utils.GetTextByKey(this.OfferOrderMessage, 5),
				Utils.GetTextByKey(this.OfferOrderMessage, 4),
				BourseOrderType.BourseOrder,
				this.Type);

		// BiddingUp maps to UpAuction; any other auction type, null included, maps to DownAuction.
		result.SetBourseOrderType(AuctionType_2 == AuctionType.BiddingUp ? BourseOrderType.UpAuction : BourseOrderType.DownAuction);
		result.SetAuctionId(this.AuctionId);
		result.SetSecondsToAuctionFinish(this.SecondsToFinish);
		result.SetExternalOrderType(this.ExternalSystem);
		result.SetYourOffer(this.WasOfferFromDriver);
		result.SetTakingPart(this.TakingPart);
		result.setRecommendedOfferedValue(this.RecommendedOfferedValue);
		result.SetOfferOrderMessage(OfferOrderMessage);

		String orderProperties = "";
		// A positive recommended value is shown to one decimal, using the default locale's
		// separator. It is followed by "%" for BiddingUp or "руб" otherwise, then the first best
		// offer's driver info: 12.5 in a BiddingUp auction gives "Лучшая ставка: 12.5%(…)". This
		// branch reads BestOffers[0], so it needs at least one offer.
		if(RecommendedOfferedValue > 0)
			orderProperties = String.format("Лучшая ставка: %.1f%s(%s)",
					RecommendedOfferedValue,
					AuctionType_2 == AuctionType.BiddingUp ? "%" : "руб",
					BestOffers[0].DriverInfo);
		else
			orderProperties = "Лучшая ставка: без цены. \n";

		result.SetOrderProperties(orderProperties);
		// Joins address and description with " -> "; a null part prints as "null".
		result.SetCustomerAddress(this.Address + " -> " + this.Description);
		result.SetStartDate(this.StartTime);
		result.SetOrderTime(this.OrderTime);
		result.SetOrderGeopoint(this.RoutePoints);

		result.setCost(this.Cost);

		result.CreateAuctionTimer();
		return result;
	}
}
