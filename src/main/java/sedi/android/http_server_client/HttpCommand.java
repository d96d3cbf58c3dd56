/*
 * String command codes sent to the server to say which operation is requested; each constant is a
 * fixed lowercase identifier.
 */
package sedi.android.http_server_client;

/**
 *
 * Команды, которые можно послать серверу. По ним он определяет, что от него хотят.
 */
public class HttpCommand {

    public static final String GET_PAYCONTACTS = "get_paycontacts";

    public static final String GET_PAYMENTSYSTEMS = "get_paymentsystems";

    public static final String RECOGNIZE_CAR_NUMBER = "recognize_car_number";

    public static final String ADD_CAR_PHOTO = "add_car_photo";

    public static final String GET_ORDERS = "get_orders";

    /**
     * The value differs from the constant name: it holds "get_activation_key".
     */
    public static final String GET_SMS_KEY = "get_activation_key";

    public static final String GET_BILLS = "get_bills";

    public static final String GET_PAYMENTS = "get_payments";

    public static final String BILL = "bill";

    public static final String SAVE_GPS = "save_gps_track";
}
