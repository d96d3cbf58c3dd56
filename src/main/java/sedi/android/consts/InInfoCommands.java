/*
 * String tokens for incoming info commands, held in a class that cannot be instantiated; the
 * values mix lowercase and camel case, so each is kept exactly as written.
 */
package sedi.android.consts;

public class InInfoCommands
{
	//Нет заказа
	public static final String NoSuchOrder = "nosuchorder";
	//последний файл
	public static final String LatestFileUrl = "latestfileurl";
	public static final String CancelOrder = "cancelorder";
	public static final String SendOrderReminder = "sendorderreminder";
	
	public static final String VoiceMessage = "voicemessage";
	
	public static final String FoundedAdresses = "FoundedAdresses";
	
	public static final String ActiveDrivers = "activedrivers";

	public static final String AnswerTakeBourseOrder = "AnswerTakeBourseOrder";
	
	public static final String CanWorkWithoutGPS = "CanWorkWithoutGPS";
	/**
	 * Same value as ServerCommands.CoordinatesForCellID, just as ActiveDrivers above matches
	 * ServerCommands.ActiveDriversMessage.
	 */
	public static final String CoordinatesForCellID = "CoordinatesForCellID";
	
	
	public static final String OrderRefusedFail = "orderrefusedfail";
	//пришел баланс
	public static final String AnswerBalance = "answerbalance";
		
	
	
	private InInfoCommands()
	{}
}
