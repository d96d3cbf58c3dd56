/*
 * Maps the three payment types to the ints 0, 1 and 2 and back again.
 */
package sedi.android.orders;

public enum MobileOrderPaymentType {
    All, Cash, Cashless;

    public int GetIndex() {
        int index = 0;

        switch (this) {

            case Cash:
                index = 1;
                break;
            case Cashless:
                index = 2;
                break;
        }
        return index;
    }

    /**
     * Any index other than 1 or 2, negative ones included, maps to All, so the round trip with
     * GetIndex holds only for 0 to 2.
     */
    public static MobileOrderPaymentType GetMobileOrderPaymentType(int index) {
        MobileOrderPaymentType paymentType = All;
        switch (index) {

            case 1:
                paymentType = Cash;
                break;
            case 2:
                paymentType = Cashless;
                break;
        }
        return paymentType;
    }
}
