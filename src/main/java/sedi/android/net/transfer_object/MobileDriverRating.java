/*
 * Holds company contact details, dispatcher phones and the driver's rating, with every field
 * preset to an empty value. getCompanyInfo formats the name and address for display, and isActual
 * tests whether a company name is present.
 */
package sedi.android.net.transfer_object;

import android.content.Context;
import android.text.TextUtils;

import ru.sedi.driver.blackcab.R;

public class MobileDriverRating {
    public String CompanyName = "";
    public String CompanyAddress = "";
    public String CompanyEmail = "";
    public String[] DispatcherPhones = new String[0];
    public DriverRating DriverRating = new DriverRating();
    public String DriverManagerPhone = "";

    public String getCompanyEmail() {
        return CompanyEmail;
    }

    public String[] getDispatcherPhones() {
        return DispatcherPhones;
    }

    public String getDriverManagerPhone() {
        return DriverManagerPhone;
    }

    public DriverRating getDriverRating() {
        return DriverRating;
    }

    /**
     * Replaces an empty or null name or address with the NotSet resource string and stores it back
     * in the field. isActual afterwards judges that substituted text, not the original empty
     * value. The result is two lines: the company label and name, then the address label and
     * address.
     */
    public String getCompanyInfo(Context context){
        StringBuilder sb = new StringBuilder();
        if(TextUtils.isEmpty(CompanyName))
            CompanyName = context.getString(R.string.NotSet);
        if(TextUtils.isEmpty(CompanyAddress))
            CompanyAddress = context.getString(R.string.NotSet);
        sb.append(context.getString(R.string.Company_)).append(CompanyName);
        sb.append("\n");
        sb.append(context.getString(R.string.Address_)).append(CompanyAddress);
        return sb.toString();
    }

    /**
     * Only a non-empty company name counts; the address, phones and rating are not checked.
     */
    public boolean isActual(){
        return CompanyName != null && !CompanyName.isEmpty();
    }
}
