/*
 * Notification kinds for drivers; rush orders and preliminary orders each come in a single and a
 * group form.
 */
package sedi.android.consts;

/**
 * Перечисление типов уведомлений для водителей
 *
 */
public enum DriverNotificationType 
{
	Message,
	RushOrder,
	RushOrderGroup,
	PreliminaryAnotherDay,	
	PreliminaryAnotherDayGroup,
	PreliminaryToday,
	PreliminaryTodayGroup,
	Auction,
	Assigned
}
