package sedi.android.consts;

/**
 * Идентификаторы кнопок контекстного меню
 *
 */
public class ContextMenuIds
{
	/**
	 * Убрать водителя с карты
	 */
	public static final int RemoveDriver = 1;
	
	
	/**
	 * убрать сообщение
	 */
	public static final int RemoveMessage = 2;
	/**
	 * Убрать все сообщения
	 */
	public static final int RemoveAllMessages = 3;
	/**
	 * Ответить на сообщение
	 */
	public static final int ReplyMessage = 4;
	/**
	 * Позвонить заказчику
	 */
	public static final int CallToCustomer = 5;
	/**
	 * Снять заказ
	 */
	public static final int CancelOrder = 6;
	/**
	 * Показать информацию
	 */
	public static final int ShowInformation = 7;
	/**
	 * Отправить еще раз
	 */
	public static final int ResendMessage = 8;
	
	/**
	 * убрать объект из списка
	 */
	public static final int DeleteFromList = 11;
	/**
	 * убрать контакт с карты
	 */
	public static final int DeleteContact = 12;
	/**
	 * Поторопить заказчика, написать сообщение
	 */
	public static final int HurryClient = 13;
	/**
	 * Написать сообщение
	 */
	public static final int WriteMessage = 14;
	/**
	 * Показать все сообщения
	 */
	public static final int ShowAllMMessage = 15;
	
	/**
	 * Ids from here on carry no description; every id in this class must still differ from all
	 * others.
	 */
	public static final int DeleteSubscription = 16;
	
	/**
	 * Показать маршрут заказа на карте
	 */
	public static final int ShowOrderRouteOnMap = 17;
	
	public static final int ShowOfferOnMap = 18;
	
	public static final int LayRouteOnMap = 19;
	
	public static final int CallToDriverOperator = 20;
	
	public static final int PlateForMeeting = 21;
	
	/**
	 * Declared last, but it takes 10, the value left free between ResendMessage (8) and
	 * DeleteFromList (11).
	 */
	public static final int CallToOperator = 10;
}
