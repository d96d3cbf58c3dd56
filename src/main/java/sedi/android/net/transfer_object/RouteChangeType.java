/*
 * Names two kinds of route change, each shown by toString as a Russian label.
 */
package sedi.android.net.transfer_object;

public enum RouteChangeType {
    Deviation,
    Waiting;

    /**
     * The empty default is returned only for a constant that has no case here.
     */
    @Override
    public String toString() {
        String result = "";
        switch (this){
            case Deviation:
                result = "Отклонение";
                break;
            case Waiting:
                result = "Ожидание";
        }
        return result;
    }
}
