/*
 * Maps a ClientStatus to the drawable and the localized label shown for it, reading both from the
 * application's resources through AppContext. Statuses that have no case with a value in a switch
 * get null for the image or an empty string for the label, so callers must accept both.
 */
package sedi.android.consts;

import android.graphics.drawable.Drawable;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;

public class DriverStatus {
	

	/**
	 * Returns null for Unknown, Offline, NotWork, Forbidden, WorkAllowed and RoleNotAllowed, and
	 * also for statuses the switch does not list (WithNextOrder, CancelAlarm, CompleteOrder,
	 * DoneNoClient).
	 */
	public static final Drawable getStatusImage(ClientStatus status)
	{
		Drawable res = null;
		switch (status)
		{
			case Unknown:
				break;
				
			case Offline:
				break;
				
			case NotWork:
				break;
				
			case Forbidden:
				break;
				
			case WorkAllowed:
				break;
				
			case RoleNotAllowed:
				break;
				
			case Free:
				res = AppContext.getInstance().getResources().getDrawable(R.drawable.driverstatusfree);
				break;
				
			case NearCustomer:
			case DriverWaitCustomer:
				res = AppContext.getInstance().getResources().getDrawable(R.drawable.driverstatuswaiting);
				break;

			// Waiting for the next order is drawn with the same image as active work and being on
			// the way.
			case WaitNextOrder:
			case Work:
			case InWay:
				res = AppContext.getInstance().getResources().getDrawable(R.drawable.driverstatusworking);
				break;
				
			case Busy:
				res = AppContext.getInstance().getResources().getDrawable(R.drawable.driverstatusbusy);
				break;
				
			case Break:
				res = AppContext.getInstance().getResources().getDrawable(R.drawable.driverstatusbreak);
				break;
				
			case Alarm:
				res = AppContext.getInstance().getResources().getDrawable(R.drawable.driverstatusalarm);
				break;
		}
		
		return res;
	}
	
	
	/**
	 * The flag matters only for Work, where it picks the executing label instead of the plain work
	 * label. Any exception, including the NullPointerException a null status raises in the switch,
	 * is printed and turns the result back into an empty string.
	 */
	public static final String toString(ClientStatus status, boolean isMethodCalledFromOrderList)
	{
		String result = "";
		try
		{
			switch (status)
			{
				case Unknown:
					break;
					
				case Offline:
					break;
					
				case NotWork:
					break;
					
				case Forbidden:
					break;
					
				case WorkAllowed:
					break;
					
				case RoleNotAllowed:
					break;
					
				case Free:
					result = AppContext.getInstance().getString(R.string.StatusFree);
					break;
					
				case NearCustomer:
					result = AppContext.getInstance().getString(R.string.StatusNearCustomer);
					break;
					
				case DriverWaitCustomer:
					result = AppContext.getInstance().getString(R.string.StatusWaitingCustomer);
					break;
					
				case Work:
					if (isMethodCalledFromOrderList)
					{
						result = AppContext.getInstance().getString(R.string.StatusWorkExecuting);
					}
					else
					{
						result = AppContext.getInstance().getString(R.string.StatusWork);
					}
					break;

				case InWay:
					result = AppContext.getInstance().getString(R.string.StatusInWay);
					break;
					
				case Busy:
					result = AppContext.getInstance().getString(R.string.StatusBusy);
					break;
					
				case Break:
					result = AppContext.getInstance().getString(R.string.StatusBreak);
					break;
					
				case Alarm:
					result = AppContext.getInstance().getString(R.string.StatusAlarm);
					break;
					
				case WaitNextOrder:
					result = AppContext.getInstance().getString(R.string.StatusWaitingNextOrder);
					break;
					
				case DoneNoClient:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "";
		}
		
		return result;
	}
	
}
