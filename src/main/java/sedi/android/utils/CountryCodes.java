package sedi.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryCodes {

    // ISO 3166 country code, then its international calling code.
    private static final String[] CODES = {
            "RU", "7", "KZ", "7", "UA", "380", "BY", "375", "UZ", "998", "KG", "996", "TJ", "992",
            "TM", "993", "AZ", "994", "AM", "374", "GE", "995", "MD", "373", "LV", "371", "LT", "370",
            "EE", "372", "FI", "358", "PL", "48", "DE", "49", "GB", "44", "IE", "353", "FR", "33",
            "ES", "34", "PT", "351", "IT", "39", "NL", "31", "BE", "32", "CH", "41", "AT", "43",
            "CZ", "420", "SK", "421", "HU", "36", "RO", "40", "BG", "359", "RS", "381", "HR", "385",
            "GR", "30", "TR", "90", "IL", "972", "SE", "46", "NO", "47", "DK", "45", "US", "1",
            "CA", "1", "MX", "52", "BR", "55", "AR", "54", "IN", "91", "CN", "86", "JP", "81",
            "KR", "82", "AE", "971", "AU", "61", "NZ", "64", "ZA", "27", "EG", "20", "MN", "976"
    };

    /**
     * Calling code without "+" for the SIM's country, else the network's, else the locale's.
     * "" when the country is unknown or not in the table.
     */
    public static String getCode(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country))
                country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country))
            country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country))
            return "";
        country = country.toUpperCase(Locale.ENGLISH);
        for (int i = 0; i < CODES.length; i += 2) {
            if (CODES[i].equals(country))
                return CODES[i + 1];
        }
        return "";
    }
}
