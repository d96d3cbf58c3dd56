/*
 * Operations to load bourse orders and to take or refuse orders by id.
 */
package sedi.android.bourse;

public interface IOrdersWorker {

    public void loadBourseOrders(String externalSystemGroup, String usedLoader);


    public void takeBourseOrder(int orderId);

    public void takeGeneralOrder(int orderId);

    public void refuseGeneralOrder(int orderId);

}
