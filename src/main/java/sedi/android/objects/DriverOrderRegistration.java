package sedi.android.objects;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.OrderStatus;

/**
 * Заказ, созданный для регистрации на сервере
 */
public class DriverOrderRegistration {

	/**
	 * Телефон
	 */
	public String PhoneNumber;

	/**
	 * ФИО
	 */
	public String Name;

	/**
	 * Статус заказа
	 */
	public OrderStatus Status;

	/**
	 * Город
	 */
	public String City;

	/**
	 * Улица
	 */
	public String StreetName;

	/**
	 * Дом
	 */
	public String HouseNumber;

	/**
	 * Местоположение на карте
	 */
	public LatLong Location;
}
