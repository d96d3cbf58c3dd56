/*
 * Sort modes for bourse orders; SortOrderManager persists each one by its ordinal.
 */
package sedi.android.bourse;

public enum BourseOrderSortType {
    Default,
    ByOrderTime,
    ByPosition,
    ByCost
}
