package sedi.android.net.transfer_object;

/**
 * Auction direction. Only bidding up is named; MobileAuction treats any other value, null
 * included, as a down auction.
 */
public enum AuctionType {
    BiddingUp
}
