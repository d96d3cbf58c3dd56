/*
 * Lets the driver pick a next status from a list that depends on the current one. initComponent
 * reads the driver status from SeDiDriverClient, builds the allowed choices, adds an alarm entry
 * unless the driver is already in alarm, themes the list and attaches a click handler. A click
 * runs changeStatus on a background thread through AsyncAction and closes the dialog at once.
 * changeStatus then sends the chosen status down one of several routes: cancelling the alarm,
 * setting an order status, asking for confirmation, completing the order, or a plain driver status
 * change.
 */
package sedi.driverclient;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.consts.ClientStatus;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.MessageBox;
import sedi.android.ui.StatusInfo;
import sedi.android.ui.StatusItemDataAdapter;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.configuration.Prefs;

public class DriverStatusForm extends ChoiceDialog
{
	private Resources mResource;
	private final Context mContext;

	public DriverStatusForm(Context context)
	{
		super(context, R.style.NoTitleDialog);
		setDialogView(R.layout.driverstatesform);

        mContext = context;
        mResource = context.getResources();
        initComponent();
	}

	/**
	 * Looks up the list inside the layout set by setDialogView, so it must run after that call.
	 * The listView it assigns is read again later by changeStatus.
	 */
	public void initComponent()
	{
		List<StatusInfo> statusList = new ArrayList<>();

		ClientStatus currentStatus = SeDiDriverClient.Instance.getDriverStatus();

		// There is no default case, so any status not listed here gets only the alarm entry.
		// Example: in InWay the list shows waiting for customer, boarding, failure (unless the
		// HIDE_DONE_N0_CLIENT_BUTTON pref is true) and alarm.
		switch (currentStatus)
		{
			case Free:
				statusList.add(new StatusInfo(ClientStatus.Busy,  mResource.getString(R.string.StatusBusy), R.drawable.driverstatusbusy));
				break;
			case Busy:
				statusList.add(new StatusInfo(ClientStatus.Free,  mResource.getString(R.string.StatusFree), R.drawable.driverstatusfree));
				break;
			// InWay and NearCustomer fall through and share the same choices.
			case InWay:
			case NearCustomer:

                statusList.add(new StatusInfo(ClientStatus.DriverWaitCustomer, mResource.getString(R.string.StatusWaitingCustomer), R.drawable.driverstatuswaiting));
                statusList.add(new StatusInfo(ClientStatus.Work,  mResource.getString(R.string.StatusBoarding), R.drawable.driverstatusworking));

                // This pref hides the no-client failure choice in both the en-route states and the
                // waiting state.
                if(!Prefs.getBool("HIDE_DONE_N0_CLIENT_BUTTON"))
                    statusList.add(new StatusInfo(ClientStatus.DoneNoClient,   mResource.getString(R.string.StatusFailure), R.drawable.status));

				break;
			case DriverWaitCustomer:

                statusList.add(new StatusInfo(ClientStatus.Work,  mResource.getString(R.string.StatusBoarding), R.drawable.driverstatusworking));

                if(!Prefs.getBool("HIDE_DONE_N0_CLIENT_BUTTON"))
                    statusList.add(new StatusInfo(ClientStatus.DoneNoClient,   mResource.getString(R.string.StatusFailure), R.drawable.status));

				break;
			case WaitNextOrder:
				statusList.add(new StatusInfo(ClientStatus.CompleteOrder, mResource.getString(R.string.CompleteOrder), R.drawable.driverstatusfree));
				break;
			case Work:
				statusList.add(new StatusInfo(ClientStatus.WaitNextOrder,  mResource.getString(R.string.StatusWaitingNextOrder), R.drawable.driverstatusworking));
				statusList.add(new StatusInfo(ClientStatus.CompleteOrder, mResource.getString(R.string.CompleteOrder), R.drawable.driverstatusfree));
				break;
			case Alarm:
				statusList.add(new StatusInfo(ClientStatus.CancelAlarm,  mResource.getString(R.string.StatusAlarmExit), R.drawable.driverstatusalarm));
				break;
		}

		// Alarm is offered from every other status; in Alarm the CancelAlarm entry takes its
		// place.
		if(currentStatus != ClientStatus.Alarm)
            statusList.add(new StatusInfo(ClientStatus.Alarm, mResource.getString(R.string.StatusAlarm), R.drawable.driverstatusalarm));

		listView = (ListView) findViewById(R.id.StatesListView);

        ThemeSelector.GetInstance().StatusBG(listView, SeDiDriverClient.Instance.NightMode());

		StatusItemDataAdapter adapter = new StatusItemDataAdapter(getContext(), R.layout.statuslistitem, statusList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override           //  при нажатии меняем статус в фоне и закрываем диалог
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
                // The status change runs off the UI thread and the dialog closes without waiting,
                // so errors can only appear later as toasts from changeStatus.
                AsyncAction.run(new IFunc<Object>()
                {

                    @Override
                    public Object Func() throws Exception
                    {
                        // position is captured as final, and the item is read from the list's
                        // adapter only when this runs.
                        changeStatus(position);
                        return null;
                    }
                });

                DriverStatusForm.this.close();
			}
		});
	}

	/**
	 * Turns a clicked list position back into its StatusInfo and calls the SeDiDriverClient method
	 * that matches the chosen status.
	 */
	private void changeStatus(int position)
	{
		try
        {
            StatusInfo invite = (StatusInfo) listView.getItemAtPosition(position);
            // If the item or the resources are null, the click does nothing.
            if ((null != invite) && (null != mResource))
            {
                ClientStatus newStatus = invite.getStatus();

                if(newStatus == ClientStatus.CancelAlarm) SeDiDriverClient.Instance.CancelAlarm();

                else if (newStatus==ClientStatus.NearCustomer || newStatus==ClientStatus.DriverWaitCustomer || newStatus==ClientStatus.Work)
                    SeDiDriverClient.Instance.SetOrderStatus(newStatus, true);

                else if(newStatus == ClientStatus.DoneNoClient)
                {
                    // DoneNoClient is not sent straight away: a Yes/No prompt comes first, and
                    // only Yes sends it.
                    MessageBox.show(
                            AppContext.getInstance().getString(R.string.StatusFailure),null,new UserChoiseListener()
                            {
                                // при нажатии да, посылаем сигнал серверу
                                @Override
                                public void OnOkClick()
                                {
                                    // Sends the failed-order status with the same true flag as the
                                    // other order-status changes, then lets the base class finish
                                    // the click.
                                    SeDiDriverClient.Instance.SetOrderStatus(ClientStatus.DoneNoClient, true);
                                    super.OnOkClick();
                                }

                                @Override
                                public void onCancelClick()
                                {
                                    super.onCancelClick();
                                }
                            },true, new int[]{R.string.Yes, R.string.No});
                }
                else if(newStatus == ClientStatus.CompleteOrder)
                {
                    // Completion goes through preCompleteOrder, which gets the form's context and
                    // the current order's CanUseCard flag.
                    MobileOrderInfo currentOrder = OrderManager.getInstance().getCurrentOrder();
                    SeDiDriverClient.Instance.preCompleteOrder(mContext, currentOrder.CanUseCard);
                }
                else SeDiDriverClient.Instance.SetDriverStatusFromUser(newStatus);

            }

        }
        catch (Exception ex)
        {
            // Any exception, including those from the SeDiDriverClient calls above, ends here as
            // error toast 163, because the dialog is already closed.
            ToastHelper.showError(163, ex);

        }
	}
}
