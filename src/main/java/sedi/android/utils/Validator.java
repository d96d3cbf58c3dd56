package sedi.android.utils;

import java.util.regex.Pattern;

public class Validator {

    /**
     * True when the whole value matches the regular expression; a null value is invalid.
     * Example: "^[+][0-9]{6,15}$" accepts "+79001234567" and rejects "79001234567" or "+7 900".
     */
    public static boolean Valid(String regex, String value) {
        return value != null && Pattern.compile(regex).matcher(value).matches();
    }
}
