/*
 * Holds the string keys under which settings are stored and read through Prefs.
 * UserLocationManager passes these constants to getString and setValue, and the auction dialogs
 * pass them to getBool and setValue. The class is only a namespace: the private constructor blocks
 * instances, and no member holds state. Saved data is found by a key's stored text, not its field
 * name, so changing a constant's string value leaves earlier saved values under the old key.
 */
package sedi.configuration;

public class PropertyTypes {
	public static final String LANGUAGE = "LANGUAGE";
	public static final String BLUETOOTH_ID = "BLUETOOTH_ID";
	public static final String FONT_SIZE = "FONT_SIZE";
	/**
	 * Some fields store a text different from their name: this one, MAP_TYPE,
	 * SHOW_ORDER_ABOVE_OTHER_WINDOWS, SMS_AUTH_TYPE, MIN_SOUND_NOTIFY_WITH_ORDER and
	 * SHOW_FORCED_TAXIMETER_ORDER_DIALOG carry a PROPERTY_ prefix, so searches for saved data must
	 * use the value, not the field name.
	 */
	public static final String HTTP_SERVER_ADDRESS = "PROPERTY_HTTP_SERVER_ADDRESS";
	public static final String VOLUME = "VOLUME";
	public static final String NIGHT_MODE = "NIGHT_MODE";
	public static final String USE_SHORT_SETTINGS = "USE_SHORT_SETTINGS";
	public static final String SOUND_THANKS_ENABLED = "SOUND_THANKS_ENABLED";
	public static final String SOUND_GREETING_ENABLED = "SOUND_GREETING_ENABLED";
	public static final String PLATE_TEXT = "PLATE_TEXT";
	public static final String PLATE_BGCOLOR = "PLATE_BGCOLOR";
	public static final String PLATE_FONTCOLOR = "PLATE_FONTCOLOR";
	public static final String PLATE_TEXTSIZE = "PLATE_TEXTSIZE";
	public static final String HIDE_DONE_N0_CLIENT_BUTTON = "HIDE_DONE_N0_CLIENT_BUTTON";
	public static final String ORDER_SORT_TYPE = "ORDER_SORT_TYPE";
	public static final String DISTANCE_ON_ROADS = "DISTANCE_ON_ROADS";
	public static final String BUTTON_FONT_SIZE = "BUTTON_FONT_SIZE";
	public static final String CHANGE_ROUTE_DISTANCE = "CHANGE_ROUTE_DISTANCE";
	public static final String GPS_INTERVAL = "GPS_INTERVAL";
	public static final String DEVELOPER_MODE = "DEVELOPER_MODE";
	public static final String SHOW_TAXIMETER_ON_START = "SHOW_TAXIMETER_ON_START";
	/**
	 * AuctionBetForm and BourseCostForm both read this with Prefs.getBool and write it with
	 * Prefs.setValue, so the two dialogs share one remembered checkbox state.
	 */
	public static final String AUCTION_NOTIFICATION = "AUCTION_NOTIFICATION";
	public static final String COUNTDOWN_TIME_IN_SEC = "COUNTDOWN_TIME_IN_SEC";
	public static final String IGNORE_AUCTION = "IGNORE_AUCTION";
	public static final String GPS_FILTER_RADIUS = "GPS_FILTER_RADIUS";
	public static final String MAX_ORDER_COUNT = "MAX_ORDER_COUNT";
	public static final String SOUND_NOTIFYCATION = "SOUND_NOTIFYCATION";
	public static final String AUTO_MOVE_BOURSE_PAGE = "AUTO_MOVE_BOURSE_PAGE";
	public static final String CHAT_SOUND = "CHAT_SOUND";
	public static final String ENABLED_PHOTOCONTROL = "ENABLED_PHOTOCONTROL";
	public static final String SERVER_PORT = "SERVER_PORT";
	
	public static final String SERVER_ADDRESS = "SERVER_ADDRESS";
	public static final String UNIQUE_NUMBER = "UNIQUE_NUMBER";
	public static final String AUTO_CONNECT = "AUTO_CONNECT";
	public static final String AUTO_GPS_CONNECT = "AUTO_GPS_CONNECT";
	public static final String SHOW_OFFER_WINDOW = "SHOW_OFFER_WINDOW";
	public static final String SOUND = "SOUND";
	public static final String USE_GEODATA = "USE_GEODATA";
	public static final String GEODATA_RADIUS = "GEODATA_RADIUS";
	/**
	 * Holds the name of a SendLocationType constant, which UserLocationManager parses with
	 * valueOf, so only exact constant names may be stored here.
	 */
	public static final String LOCATION_TYPE = "LOCATION_TYPE";
	
	public static final String AUTOCOMPLETE_CITY = "AUTOCOMPLETE_CITY";
	public static final String AUTOCOMPLETE_POSTCODE = "AUTOCOMPLETE_POSTCODE";
	public static final String AUTOCOMPLETE_STREET = "AUTOCOMPLETE_STREET";
   public static final String AUTOCOMPLETE_OBJECT = "AUTOCOMPLETE_OBJECT";
   /**
    * COUNTRY through OBJECTNAME hold the separate parts of a location that UserLocationManager
    * loads in its constructor and writes back on every save.
    */
   public static final String COUNTRY = "COUNTRY";
   public static final String CITY = "CITY";
   public static final String STREET = "STREET";
   public static final String HOUSENUMBER = "HOUSENUMBER";
   public static final String POSTCODE = "POSTCODE";
   public static final String OBJECTNAME = "OBJECTNAME";
   
   /**
    * Holds the display text of the last address picked from a list; when it is non-empty,
    * getCurrentLocation returns it instead of building text from the parts.
    */
   public static final String LOCATION_SAVED_CHOISE = "LOCATION_SAVED_CHOISE";
   public static final String PARKING_LOCATION = "PARKING_LOCATION";
   
   public static final String MAP_TYPE = "PROPERTY_MAP_TYPE";
   /**
    * Unlike its neighbours, the stored key text here is a number rather than the field's name.
    */
   public static final String OSM_MAP_ZOOM = "30";
   
   public static final String LAST_PAY_SYSTEM = "LAST_PAY_SYSTEM";
   public static final String AUTO_AUTHORIZATION = "AUTO_AUTHORIZATION";
   public static final String FILTER_BY_WORKING_TIME = "FILTER_BY_WORKING_TIME";
 
   public static final String PAYMENT_MANAGER_PHONE = "PAYMENT_MANAGER_PHONE";
   public static final String PAYMENT_MANAGER_MAIL = "PAYMENT_MANAGER_MAIL";
   public static final String PAYMENT_MANAGER_WORK_TIME = "PAYMENT_MANAGER_WORK_TIME";
   public static final String SHOW_ORDER_ABOVE_OTHER_WINDOWS = "PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS";
   public static final String AUTH_ACTIVE_TAB = "AUTH_ACTIVE_TAB";

   public static final String SMS_AUTH_TYPE = "PROPERTY_SMS_AUTH_TYPE";
   public static final String NEXT_UPDATE_TIME = "NEXT_UPDATE_TIME";
   public static final String YANDEX_TAXIMETER_AUTORUN = "YANDEX_TAXIMETER_AUTORUN";
   public static final String MIN_SOUND_NOTIFY_WITH_ORDER = "PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER";
   public static final String QIWI_WALLET_PAYMENT_PHONE = "QIWI_WALLET_PAYMENT_PHONE";
   public static final String YANDEX_ORDER_IN_ONE_TOUCH = "YANDEX_ORDER_IN_ONE_TOUCH";
   public static final String SHOW_FORCED_TAXIMETER_ORDER_DIALOG = "PROPERTY_SHOW_FORCED_TAXIMETER_ORDER_DIALOG";
   public static final String AUTOADD_ON_LIST = "AUTOADD_ON_LIST";
   
   public static final String ALL_ORDER_SOUND="ALL_ORDER_SOUND";
   public static final String APPOINTED_ORDER_SOUND="APPOINTED_ORDER_SOUND"; 
	
	
	/**
	 * Private, so the class cannot be instantiated and is used only through its static fields.
	 */
	private PropertyTypes()
	{
	}
}
