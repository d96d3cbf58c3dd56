package sedi.android.net.transfer_object;

/**
 * Server's answer to an auction bid, received by name.
 */
public enum AuctionOfferResult {
    AcceptedAsTheBest,
    Accepted,
    DuplicateOffer
}
