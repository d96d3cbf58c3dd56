package sedi.android.bourse;

/**
 * Kind of an order in the bourse list: a plain order, a bourse or external offer, or an auction
 * bid up (percent) or down (fixed sum). Saved with the order by name.
 */
public enum BourseOrderType {
    GeneralOrder,
    BourseOrder,
    ExternalOrder,
    UpAuction,
    DownAuction
}
