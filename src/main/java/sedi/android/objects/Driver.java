/*
 * Holds one driver's data in a mutable object: id, name, car number, balance, credit, API URL,
 * rating and work phones. getInstance hands out one static instance created at class load, but the
 * public constructor lets other instances exist. Fields are filled through setters or setDriver,
 * and getAccountId and getFirstPhone derive values from them.
 */
package sedi.android.objects;

import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.utils.LogUtil;

public class Driver {
    /**
     * Digits written in front of the id by getAccountId.
     */
    private final int ACCOUNT_ID_PREFIX = 13;

    private static Driver ourInstance = new Driver();

    /**
     * -1 marks "no id yet"; getAccountId returns -1 for any id below 1.
     */
    private int mId = -1;
    private String mName = "";
    private String mCarNumber = "";
    private double mBalance = 0;
    private double mCredit = 0;
    private String mApiUrl = "";
    private MobileDriverRating mDriverRating = new MobileDriverRating();
    public String[] WorkPhones;

    public static Driver getInstance() {
        return ourInstance;
    }

    public Driver() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCarNumber() {
        return mCarNumber;
    }

    public void setCarNumber(String carNumber) {
        mCarNumber = carNumber;
    }

    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public double getCredit() {
        return mCredit;
    }

    public void setCredit(double credit) {
        mCredit = credit;
    }

    public void setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
    }

    /**
     * Writes the prefix and the id side by side as decimal text and parses the result: id 45 gives
     * "1345", so 1345. Ids of up to 8 digits fit in an int; an id of 100000000 gives
     * "13100000000", which is out of int range, so the parse fails, the error is logged and -1 is
     * returned.
     */
    public int getAccountId() {
        int accountId = -1;
        if (mId >= 1) {
            try {
                accountId = Integer.parseInt(String.format("%d%d", ACCOUNT_ID_PREFIX, mId));
            } catch (NumberFormatException e) {
                LogUtil.log(2, e.getMessage());
            }
        }

        return accountId;
    }

    /**
     * Copies only id and name; car number, balance and the other fields keep their values, and
     * driver must not be null.
     */
    public void setDriver(ShortNameInfo driver) {
        this.mId = driver.Id;
        this.mName = driver.Name;
    }

    public String getApiUrl() {
        return mApiUrl;
    }

    public MobileDriverRating getDriverRating() {
        return mDriverRating;
    }

    /**
     * A null argument is ignored, so getDriverRating never returns null.
     */
    public void setDriverRating(MobileDriverRating driverRating) {
        if (driverRating != null) {
            mDriverRating = driverRating;
        }
    }

    public String[] getWorkPhones() {
        return WorkPhones;
    }

    public void setWorkPhones(String[] workPhones) {
        WorkPhones = workPhones;
    }

    /**
     * Returns "" when no phones are set or the array is empty.
     */
    public String getFirstPhone(){
        return WorkPhones != null && WorkPhones.length >= 1 ? WorkPhones[0] : "";
    }
}
