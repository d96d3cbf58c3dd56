/*
 * Sorts bourse order lists in place by a mode that is cached in a static field and persisted as
 * the enum ordinal under the ORDER_SORT_TYPE preference. Sort reads the mode from preferences on
 * first use, then dispatches to one of four key selectors. All four selectors share the comparator
 * built in SortList. SortMyActiveOrders separately reorders a driver's own orders so those waiting
 * for completion come last. Sorting exceptions are caught and ignored.
 */
package sedi.android.bourse;

import java.util.Collections;
import java.util.Comparator;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

public class SortOrderManager {

    /**
     * Null until it is loaded from preferences by Sort or assigned by setSortType.
     */
    private static BourseOrderSortType sortType;

    public static void Sort(QueryList<BourseOrderInfo> orderInfos) {
        if (sortType == null) {
            // Matches the stored ordinal against each constant; for example, a stored 3 selects
            // ByCost, and 0 selects Default.
            for (BourseOrderSortType type : BourseOrderSortType.values()) {
                try {
                    if (type.ordinal() == Prefs.getInt("ORDER_SORT_TYPE")) {
                        sortType = type;
                        break;
                    }
                } catch (Exception e) {
                    ToastHelper.ShowError(6, e.getMessage());
                }
            }
        }
        switch (sortType) {
            case Default:
                SortById(orderInfos);
                break;
            case ByCost:
                SortByCost(orderInfos);
                break;
            case ByOrderTime:
                SortByTime(orderInfos);
                break;
            case ByPosition:
                SortByDistance(orderInfos);
                break;
        }
    }

    /**
     * Splits the orders into those not in WaitComplete, sorted by ascending start time, and those
     * in WaitComplete, kept in their existing order. The list is then rewritten with the first
     * group followed by the second. It is cleared only after the sort succeeds, so a failing sort
     * leaves it untouched.
     */
    public static void SortMyActiveOrders(QueryList<MobileOrderInfo> orders) {
        QueryList<MobileOrderInfo> normal = orders.Where(new IWhere<MobileOrderInfo>() {
            @Override
            public boolean Condition(MobileOrderInfo item) {
                return item.Status != OrderStatus.WaitComplete;
            }
        });

        QueryList<MobileOrderInfo> waiting = orders.Where(new IWhere<MobileOrderInfo>() {
            @Override
            public boolean Condition(MobileOrderInfo item) {
                return item.Status == OrderStatus.WaitComplete;
            }
        });

        final IOrderBy<MobileOrderInfo> orderBy = new IOrderBy<MobileOrderInfo>() {
            @Override
            public Comparable OrderBy(MobileOrderInfo item) {
                return item.StartTime.getMillis();
            }
        };
        Comparator comp = new Comparator<MobileOrderInfo>() {
            @Override
            public int compare(MobileOrderInfo value1, MobileOrderInfo value2) {
                return orderBy.OrderBy(value1).compareTo(orderBy.OrderBy(value2));
            }
        };

        try {
            Collections.sort(normal, comp);

            orders.clear();
            orders.addAll(normal);
            orders.addAll(waiting);
        } catch (Exception ignored) {
        }
    }

    public static void setSortType(BourseOrderSortType sortTypes) {
        sortType = sortTypes;
        // Saves the ordinal, so reordering the BourseOrderSortType constants would change which
        // mode a saved setting selects.
        Prefs.setValue("ORDER_SORT_TYPE", sortType.ordinal());
    }

    public static BourseOrderSortType getSortType() {
        // Sorting an empty list is used only to load the mode from preferences.
        if (sortType == null)
            Sort(new QueryList<BourseOrderInfo>());
        return sortType;
    }

    private static void SortById(QueryList<BourseOrderInfo> orderInfos) {
        try {
            IOrderBy<BourseOrderInfo> orderBy = new IOrderBy<BourseOrderInfo>() {

                @Override
                public Comparable OrderBy(BourseOrderInfo item) {
                    return item.GetOrderId();
                }

            };
            SortList(orderInfos, orderBy);
        } catch (Exception ignored) {
        }
    }

    private static void SortByDistance(QueryList<BourseOrderInfo> orderInfos) {
        try {
            IOrderBy<BourseOrderInfo> orderBy = new IOrderBy<BourseOrderInfo>() {

                @Override
                public Comparable OrderBy(BourseOrderInfo item) {
                    // getDistanceToOrder may also start a background road-distance update for each
                    // order it is called on.
                    return item.getDistanceToOrder();
                }

            };
            SortList(orderInfos, orderBy);
        } catch (Exception ignored) {
        }
    }

    private static void SortByCost(QueryList<BourseOrderInfo> orderInfos) {
        try {
            IOrderBy<BourseOrderInfo> orderBy = new IOrderBy<BourseOrderInfo>() {

                @Override
                public Comparable OrderBy(BourseOrderInfo item) {
                    return item.getCost();
                }

            };
            SortList(orderInfos, orderBy);
        } catch (Exception ignored) {
        }
    }

    private static void SortByTime(QueryList<BourseOrderInfo> orderInfos) {
        try {
            IOrderBy<BourseOrderInfo> orderBy = new IOrderBy<BourseOrderInfo>() {

                @Override
                public Comparable OrderBy(BourseOrderInfo item) {
                    // Keyed by order time in milliseconds, which SortList sorts earliest first.
                    return item.GetOrderTime().getMillis();
                }

            };
            SortList(orderInfos, orderBy);
        } catch (Exception ignored) {
        }
    }

    private static void SortList(QueryList<BourseOrderInfo> orderInfos, final IOrderBy<BourseOrderInfo> orderBy) {
        try {
            Comparator comp = new Comparator<BourseOrderInfo>() {
                @Override
                public int compare(BourseOrderInfo value1, BourseOrderInfo value2) {
                    // Default and ByCost compare the second value against the first, so they sort
                    // descending; the other modes sort ascending. For example, costs 100, 250, 180
                    // become 250, 180, 100, while order times run earliest first.
                    return sortType == BourseOrderSortType.Default || sortType == BourseOrderSortType.ByCost
                            ? orderBy.OrderBy(value2).compareTo(orderBy.OrderBy(value1))
                            : orderBy.OrderBy(value1).compareTo(orderBy.OrderBy(value2));
                }
            };
            Collections.sort(orderInfos, comp);
        } catch (Exception ignored) {
        }
    }
}
