package sedi.android.net.transfer_object;

/**
 * Unit of an auction bid: a percent for auctions up, a fixed sum for auctions down.
 */
public enum AuctionUnit {
    Undefined,
    Percents,
    FixedSum
}
