/*
 * Compares MobileOrderInfo values by start time in milliseconds or by the Status's own compareTo.
 * getComparator chains options, so each later option only breaks ties left by the earlier ones.
 */
package sedi.android.orders;

import java.util.Comparator;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderStatus;

public enum MobileOrderComparator implements Comparator<MobileOrderInfo> {

    TIME_SORT {
        @Override
        public int compare(MobileOrderInfo o1, MobileOrderInfo o2) {
            // Earlier start time sorts first; a null order or StartTime throws
            // NullPointerException.
            return Long.valueOf(o1.StartTime.getMillis()).compareTo(Long.valueOf(o2.StartTime.getMillis()));
        }
    },

    STATUS_SORT {
        @Override
        public int compare(MobileOrderInfo o1, MobileOrderInfo o2) {
            return o1.Status.compareTo(o2.Status);
        }
    };

    /**
     * With (STATUS_SORT, TIME_SORT), orders of equal status fall back to start time. With no
     * options, every pair compares as 0, so the sort leaves the order unchanged.
     */
    public static Comparator<MobileOrderInfo> getComparator(MobileOrderComparator... multipleOptions) {
        return new Comparator<MobileOrderInfo>() {
            @Override
            public int compare(MobileOrderInfo o1, MobileOrderInfo o2) {
                int compare;
                for (MobileOrderComparator option : multipleOptions) {
                    compare = option.compare(o1, o2);
                    if (compare != 0) {
                        return compare;
                    }
                }

                return 0;
            }
        };
    }
}
