/*
 * Wraps the app's default SharedPreferences in static helpers that store every value as a string.
 * init must run first: it keeps the context, opens the preferences and writes defaults for missing
 * keys. It then gives the install a random 48-character ID if none is stored. Typed getters read
 * the string and parse it, falling back to 0 or false when a key is missing or the text does not
 * parse. setValue writes String.valueOf of any object, so numbers and booleans round-trip as text.
 */
package sedi.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.security.SecureRandom;
import java.util.Random;

import ru.sedi.driver.blackcab.R;

import sedi.android.utils.LogUtil;

public class Prefs {

    /**
     * Shared by all static methods and null until init runs. Before that, the getters catch the
     * resulting exception and return their defaults.
     */
    private static SharedPreferences mSharedPreferences;

    private static Context mContext;

    /**
     * Calling init again reapplies the defaults but keeps existing values, except DEVELOPER_MODE,
     * which is reset each time.
     */
    public static void init(Context context){
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        initDefaultPreference();
    }
    private static void initDefaultPreference() {
        // Written without a contains check, so it is forced back to "false" on every init.
        setValue("DEVELOPER_MODE", "false");
        // Each default below is written only when its key is absent, so values the user has
        // already saved survive init.
        if(!mSharedPreferences.contains("SERVER_ADDRESS")){
            setValue("SERVER_ADDRESS",mContext.getString(R.string.server_name));
        }
        if(!mSharedPreferences.contains("SERVER_PORT")){
            setValue("SERVER_PORT","4020");
        }
        if(!mSharedPreferences.contains("GPS_INTERVAL")){
            setValue("GPS_INTERVAL","20");
        }
        if(!mSharedPreferences.contains("UNIQUE_NUMBER")){
            // Seeded empty here and replaced with a generated ID at the end of this method.
            setValue("UNIQUE_NUMBER", "");
        }
        if(!mSharedPreferences.contains("VOLUME")){
            setValue("VOLUME","3");
        }
        if(!mSharedPreferences.contains("LANGUAGE")){
            setValue("LANGUAGE","ru");
        }
        if(!mSharedPreferences.contains("AUTO_CONNECT")){
            setValue("AUTO_CONNECT","true");
        }
        if(!mSharedPreferences.contains("BLUETOOTH_ID")){
            setValue("BLUETOOTH_ID","");
        }
        if(!mSharedPreferences.contains("SOUND")){
            setValue("SOUND","true");
        }
        if(!mSharedPreferences.contains("SOUND_NOTIFYCATION")){
            setValue("SOUND_NOTIFYCATION","false");
        }
        if(!mSharedPreferences.contains("COUNTRY")){
            setValue("COUNTRY","russia");
        }
        if(!mSharedPreferences.contains("CITY")){
            setValue("CITY","");
        }
        if(!mSharedPreferences.contains("STREET")){
            setValue("STREET","");
        }
        if(!mSharedPreferences.contains("HOUSENUMBER")){
            setValue("HOUSENUMBER","");
        }
        if(!mSharedPreferences.contains("POSTCODE")){
            setValue("POSTCODE","");
        }
        if(!mSharedPreferences.contains("OBJECTNAME")){
            setValue("OBJECTNAME","");
        }
        if(!mSharedPreferences.contains("AUTO_GPS_CONNECT")){
            setValue("AUTO_GPS_CONNECT","true");
        }
        if(!mSharedPreferences.contains("FILTER_BY_WORKING_TIME")){
            setValue("FILTER_BY_WORKING_TIME","false");
        }
        if(!mSharedPreferences.contains("USE_GEODATA")){
            setValue("USE_GEODATA","false");
        }
        if(!mSharedPreferences.contains("GEODATA_RADIUS")){
            setValue("GEODATA_RADIUS","10");
        }
        if(!mSharedPreferences.contains("MAX_ORDER_COUNT")){
            setValue("MAX_ORDER_COUNT","10");
        }
        if(!mSharedPreferences.contains("LOCATION_TYPE")){
            setValue("LOCATION_TYPE","Address");
        }
        if(!mSharedPreferences.contains("LOCATION_SAVED_CHOISE")){
            setValue("LOCATION_SAVED_CHOISE","");
        }
        if(!mSharedPreferences.contains("AUTO_AUTHORIZATION")){
            setValue("AUTO_AUTHORIZATION","true");
        }
        if(!mSharedPreferences.contains("PARKING_LOCATION")){
            setValue("PARKING_LOCATION","");
        }
        if(!mSharedPreferences.contains("NIGHT_MODE")){
            setValue("NIGHT_MODE","true");
        }
        if(!mSharedPreferences.contains("AUTO_MOVE_BOURSE_PAGE")){
            setValue("AUTO_MOVE_BOURSE_PAGE","");
        }
        if(!mSharedPreferences.contains("FONT_SIZE")){
            setValue("FONT_SIZE","3");
        }
        if(!mSharedPreferences.contains("BUTTON_FONT_SIZE")){
            setValue("BUTTON_FONT_SIZE","3");
        }
        if(!mSharedPreferences.contains("DISTANCE_ON_ROADS")){
            setValue("DISTANCE_ON_ROADS","false");
        }
        if(!mSharedPreferences.contains("SHOW_OFFER_WINDOW")){
            setValue("SHOW_OFFER_WINDOW","");
        }
        if(!mSharedPreferences.contains("AUCTION_NOTIFICATION")){
            setValue("AUCTION_NOTIFICATION","true");
        }
        if(!mSharedPreferences.contains("ORDER_SORT_TYPE")){
            setValue("ORDER_SORT_TYPE","0");
        }
        if(!mSharedPreferences.contains("AUTOCOMPLETE_OBJECT")){
            setValue("AUTOCOMPLETE_OBJECT","");
        }
        if(!mSharedPreferences.contains("AUTOCOMPLETE_POSTCODE")){
            setValue("AUTOCOMPLETE_POSTCODE","");
        }
        if(!mSharedPreferences.contains("AUTOCOMPLETE_STREET")){
            setValue("AUTOCOMPLETE_STREET","");
        }
        if(!mSharedPreferences.contains("AUTOCOMPLETE_CITY")){
            setValue("AUTOCOMPLETE_CITY","");
        }
        if(!mSharedPreferences.contains("ALL_ORDER_SOUND")){
            setValue("ALL_ORDER_SOUND","true");
        }
        if(!mSharedPreferences.contains("APPOINTED_ORDER_SOUND")){
            setValue("APPOINTED_ORDER_SOUND","true");
        }
        if(!mSharedPreferences.contains("CHAT_SOUND")){
            setValue("CHAT_SOUND","true");
        }
        if(!mSharedPreferences.contains("SOUND_GREETING_ENABLED")){
            setValue("SOUND_GREETING_ENABLED","false");
        }
        if(!mSharedPreferences.contains("SOUND_THANKS_ENABLED")){
            setValue("SOUND_THANKS_ENABLED","false");
        }
        if(!mSharedPreferences.contains("30")){
            setValue("30", "30");
        }
        if(!mSharedPreferences.contains("AUTH_ACTIVE_TAB")){
            setValue("AUTH_ACTIVE_TAB","0");
        }
        if(!mSharedPreferences.contains("AUTOADD_ON_LIST")){
            setValue("AUTOADD_ON_LIST","true");
        }
        if(!mSharedPreferences.contains("COUNTDOWN_TIME_IN_SEC")){
            setValue("COUNTDOWN_TIME_IN_SEC","5");
        }
        if(!mSharedPreferences.contains("PLATE_BGCOLOR")){
            // Colors are stored as the decimal text of the ARGB int: Color.WHITE is -1, giving
            // "-1", and Color.BLACK gives "-16777216". getInt parses them back.
            setValue("PLATE_BGCOLOR",Integer.toString(Color.WHITE));
        }
        if(!mSharedPreferences.contains("PLATE_FONTCOLOR")){
            setValue("PLATE_FONTCOLOR",Integer.toString(Color.BLACK));
        }
        if(!mSharedPreferences.contains("PLATE_TEXT")){
            setValue("PLATE_TEXT","");
        }
        if(!mSharedPreferences.contains("PLATE_TEXTSIZE")){
            setValue("PLATE_TEXTSIZE","50");
        }
        if(!mSharedPreferences.contains("PROPERTY_MAP_TYPE")){
            setValue("PROPERTY_MAP_TYPE","-1");
        }
        if(!mSharedPreferences.contains("PROPERTY_SMS_AUTH_TYPE")){
            setValue("PROPERTY_SMS_AUTH_TYPE","false");
        }
        if(!mSharedPreferences.contains("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG")){
            setValue("PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG","false");
        }
        if(!mSharedPreferences.contains("YANDEX_ORDER_IN_ONE_TOUCH")){
            setValue("YANDEX_ORDER_IN_ONE_TOUCH","false");
        }
        if(!mSharedPreferences.contains("HIDE_DONE_N0_CLIENT_BUTTON")){
            setValue("HIDE_DONE_N0_CLIENT_BUTTON","false");
        }
        if(!mSharedPreferences.contains("PAYMENT_MANAGER_MAIL")){
            setValue("PAYMENT_MANAGER_MAIL","");
        }
        if(!mSharedPreferences.contains("PAYMENT_MANAGER_PHONE")){
            setValue("PAYMENT_MANAGER_PHONE","");
        }
        if(!mSharedPreferences.contains("PAYMENT_MANAGER_WORK_TIME")){
            setValue("PAYMENT_MANAGER_WORK_TIME","");
        }
        if(!mSharedPreferences.contains("CHANGE_ROUTE_DISTANCE")){
            // A fractional value, so it must be read with getDouble. getInt would fail to parse
            // "0.2" and return 0.
            setValue("CHANGE_ROUTE_DISTANCE","0.2");
        }
        if (!mSharedPreferences.contains("NEXT_UPDATE_TIME")) {
            setValue("NEXT_UPDATE_TIME", "0");
        }
        if (!mSharedPreferences.contains("SHOW_TAXIMETER_ON_START")) {
            setValue("SHOW_TAXIMETER_ON_START", "true");
        }
        if (!mSharedPreferences.contains("IGNORE_AUCTION")) {
            setValue("IGNORE_AUCTION", "false");
        }
        if (!mSharedPreferences.contains("LAST_PAY_SYSTEM")) {
            setValue("LAST_PAY_SYSTEM", "qiwiwallet");
        }
        if (!mSharedPreferences.contains("GPS_FILTER_RADIUS")) {
            setValue("GPS_FILTER_RADIUS", "60");
        }
        if (!mSharedPreferences.contains("QIWI_WALLET_PAYMENT_PHONE")){
            setValue("QIWI_WALLET_PAYMENT_PHONE", "");
        }
        if (!mSharedPreferences.contains("USE_SHORT_SETTINGS")){
            // The boolean resource is stored as "true" or "false" through String.valueOf, which
            // getBool can parse.
            setValue("USE_SHORT_SETTINGS", mContext.getResources().getBoolean(R.bool.use_short_setting));
        }
        if (!mSharedPreferences.contains("YANDEX_TAXIMETER_AUTORUN")){
            setValue("YANDEX_TAXIMETER_AUTORUN", "false");
        }
        if (!mSharedPreferences.contains("GEOCODER_URL")){
            setValue("GEOCODER_URL", "https://geocode-maps.yandex.ru/1.x/");
        }
        // The empty check covers both a first run and an ID stored empty earlier, so the ID is
        // generated once and then persists across inits.
        String constID = mSharedPreferences.getString("UNIQUE_NUMBER", "");
        if(constID.equals("")){
            constID = createAppUniqueID();
            setValue("UNIQUE_NUMBER", constID);
        }
    }
    /**
     * Builds the ID from 48 draws over a 36-symbol alphabet of uppercase letters and digits, using
     * SecureRandom. Each call yields a new value, so it is only called when no ID is stored.
     */
    private static String createAppUniqueID() {
        Random rnd = new SecureRandom();
        char[] alf = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        String id = "";
        for (int i = 0; i < 48; i++) {
            int index = rnd.nextInt(alf.length);
            id += alf[index];
        }
        return id;
    }
    /**
     * A missing key gives "", which Integer.parseInt rejects. The exception is caught and 0 is
     * returned, as it is for "0.2" or any other non-integer text.
     */
    public static int getInt(String column){
        int value = 0;
        try {
            String rs = getString(column);
            value = Integer.parseInt(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same fallback as getInt, with 0 on failure, but the exception goes to LogUtil instead of the
     * stack trace.
     */
    public static long getLong(String column){
        long value = 0;
        try {
            String rs = getString(column);
            value = Long.parseLong(rs);
        } catch (Exception e) {
            LogUtil.log(e);
        }
        return value;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. "", "1" or a missing
     * key all give false.
     */
    public static boolean getBool(String column){
        boolean rs = false;
        try {
            String res = getString(column);
            rs = Boolean.parseBoolean(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * The contains check makes a missing key return "". A key stored under a non-string type would
     * make getString throw ClassCastException, which is caught, leaving "".
     */
    public static String getString(String column){
        String value = "";
        try {
            if(mSharedPreferences.contains(column)){
                value = mSharedPreferences.getString(column, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Despite the name, parses and returns a float, so "0.2" yields 0.2f. Missing or unparsable
     * text yields 0.
     */
    public static float getDouble(String column){
        float value = 0;
        try {
            String rs = getString(column);
            value = Float.parseFloat(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A null value is stored as the text "null". Each call opens its own editor and commits
     * synchronously, so the value is on disk before the method returns.
     */
    public static void setValue(String column, Object value){
        try {
            LogUtil.log(1, "Save shared key: %s", column);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(column, String.valueOf(value));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only checks for the key and never writes.
     */
    public static boolean contains(String key) {
        return contains(key, false, null);
    }
    /**
     * Returns whether the key existed before the call. When it was missing and needInit is true,
     * the value is stored, but the result is still false. For example, contains("X", true, 5)
     * stores "5" and returns false, and a second call returns true. There is no catch here, so a
     * call before init throws NullPointerException.
     */
    public static boolean contains(String key, boolean needInit, Object value) {
        boolean contain = mSharedPreferences.contains(key);
        if(!contain && needInit){
            setValue(key, value);
        }
        return contain;
    }
}
