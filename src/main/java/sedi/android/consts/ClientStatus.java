/*
 * Driver statuses, each tied to a distinct integer rank that before uses to order one status
 * against another.
 */
package sedi.android.consts;

public enum ClientStatus {
	Unknown(0),
	Free(1),
	Busy(11),
	InWay(2),
	Work(5),
	Break(10),
	Alarm(7),
	Offline(12),
	WaitNextOrder(6),
	WithNextOrder(13),
	Forbidden(14),
	NotWork(15),
	WorkAllowed(16),
	RoleNotAllowed(17), 
	
	NearCustomer(3),
	CancelAlarm(8),
	CompleteOrder(18),
	DoneNoClient(9),
	DriverWaitCustomer(4);
	
	private int priority;
	
	private ClientStatus(int priority)
	{
		this.priority = priority;
	}
	
	public int getPriory()
	{
		return this.priority;
	}
	
	/**
	 * True only when the new rank is strictly lower, e.g. InWay (2) before Work (5) is true and
	 * two equal statuses give false.
	 */
	public static boolean before(ClientStatus newstatus, ClientStatus oldstatus) 
	{
		return newstatus.getPriory() < oldstatus.getPriory();
	}
}
