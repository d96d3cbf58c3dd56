/*
 * Command names exchanged with the server, held as string constants in a class that cannot be
 * instantiated. The values are case-sensitive Java strings mixing lowercase, camel case and upper
 * case. Several repeat a value in InInfoCommands, so changing one in either class can split tokens
 * that now agree.
 */
package sedi.android.consts;

/**
 * Команды к серверу
 */
public class ServerCommands
{

	public static final String CurrentLocationObject = "currentLocationObject";

	public static final String NumberMessage = "number";

	public static final String RegistrationDriverMessage = "registrationdriver";
	public static final String GetRegistrationMessage = "getregistration";
	public static final String LoginMessage = "login";
	public static final String GPSMessage = "gps";
	public static final String GPSBadMessage = "gpsbad";
	public static final String CanNOGPSMessage = "CanNOGPS";
	public static final String PINGMessage = "PING";
	public static final String CancelMessage = "cancel";
	public static final String DisconnectMessage = "disconnect";
	public static final String StatusMessage = "status";
	public static final String RegistrationCarMessage = "registrationcar";
	public static final String GetCarsMessage = "getcars";
	public static final String GetDriversMessage = "getdrivers";
	public static final String OrderConfirmationMessage = "orderconfirmation";
	public static final String GetBalanceInfoMessage = "getbalanceinfo";
	public static final String TextMessage = "textmessage";
	/**
	 * These two share their values with InInfoCommands.VoiceMessage and
	 * InInfoCommands.LatestFileUrl.
	 */
	public static final String VoiceMessageMessage = "voicemessage";
	public static final String LatestFileUrlMessage = "latestfileurl";
	public static final String TakeBourseOrder = "takebourceorder";
	public static final String TextVoiceMessage = "TextVoiceMessage";
	public static final String MessageStatusMessage = "messagestatus";
	/**
	 * Not the same as SET_ORDER_COST further down, whose value is SendOrderCost; choose between
	 * the two by value, not by name.
	 */
	public static final String SetOrderCost = "SetOrderCost";
	public static final String TryUpdatetXYByCurrentCell = "TryUpdatetXYByCurrentCell";
	public static final String AutoAuthorization = "AutoAuthorization";
	public static final String CoordinatesForCellID = "CoordinatesForCellID";
	
	/**
	 * Same value as InInfoCommands.ActiveDrivers; CarsReceived and DriversReceived below hold just
	 * the words cars and drivers.
	 */
	public static final String ActiveDriversMessage = "activedrivers";
	public static final String CarsReceived = "cars";
	public static final String DriversReceived = "drivers";
	public static final String RemoveDriver = "RemoveDriver";
	
	public static final String OnOrderLocation = "onorderlocation";

	
	public static final String CurrentAddress          = "currentAddress";
	public static final String CurrentPostCode  	   = "currentPostCode";
	public static final String CurrentParking  = "CurrentParking";
	

	/**
	 * The two values differ, GetAllBourseOrders against GetBourceOrders, so these constants cannot
	 * be swapped for each other.
	 */
	public static final String GetAllBourseOrders  = "GetAllBourseOrders";
	public static final String GetBourseOrders  = "GetBourceOrders";
	
	public static final String GetParkingGeoMarks = "GetParkingGeoMarks";
	
	public static final String ActiveDispatchers = "getactivedispatchers";
	public static final String GetCanChangeFare = "GetCanChangeFare";
	/**
	 * The value carries a New suffix that the constant name lacks.
	 */
	public static final String MakeAuctionOffer = "MakeAuctionOfferNew";
	
	public static final String SET_ORDER_COST = "SendOrderCost";
	
	//Текущий таксометр
	public static final String GET_TAXIMETER_INFO = "GetTaximeterInfo";
	public static final String GET_TAXIMETER_TARIFF = "GetTaximeterTariff";
	public static final String GET_CONTACT_PHONES = "GetContactPhones";
	public static final String GET_TRANSFER_POINT = "GetTransferPointForTaximeter";
	public static final String ISSUE_QIWI_BILL = "IssueQiwiBill";
	
	/**
	 * Private constructor, so the class serves only as a holder of constants.
	 */
	private ServerCommands()
	{
	}
}
