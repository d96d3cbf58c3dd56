/*
 * Offers four ways to send the driver's location and routes the tapped choice. Parking loads the
 * driver's parkings, and any other type opens the send-location form for that type. The dialog
 * closes after each tap, even when the routing call throws; that error is shown as a toast.
 */
package sedi.driverclient;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.consts.SendLocationType;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ToastHelper;

public class ChoseLocationTypeForm extends ChoiceDialog
{
	Context	mContext;

	public ChoseLocationTypeForm(Context context)
	{
		super(context, R.style.TitleDialog);
		mContext = context;
		setDialogTitle(R.string.SendLocation);
		setDialogView(R.layout.selectionform);
		init();
	}
	
	public void init()
   {
		try
		{
			// The order of these labels must match the positions in the click switch: 0 Parking, 1
			// Address, 2 PostCode, 3 ObjectName.
			String[] items = { AppContext.getInstance().getString(R.string.SendingParking), AppContext.getInstance().getString(R.string.SendingAddress), AppContext.getInstance().getString(R.string.SendingPostCode),
					AppContext.getInstance().getString(R.string.SendingObjectName) };
			listView = (ListView) findViewById(R.id.SelectionListView);
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.listviewitem, items);
			listView.setAdapter(dataAdapter);
			listView.setSelection(0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// Address is the fallback for any position outside the four listed.
					SendLocationType type = SendLocationType.Address;
					switch (arg2)
					{
					case 0:
						type = SendLocationType.Parking;
						break;
					case 1:
						type = SendLocationType.Address;
						break;
					case 2:
						type = SendLocationType.PostCode;
						break;
					case 3:
						type = SendLocationType.ObjectName;
						break;
					}
					try
					{
                  if (type == SendLocationType.Parking) {
                     SeDiDriverClient.Instance.loadDriverParkings();
                  } else {
                     SeDiDriverClient.Instance.showSendLocationForm(type, mContext);
                  }
					}
					catch (Exception ex)
					{
						ToastHelper.showError(153, ex);							
					}
					close();
				}
			});
		}
		catch (Exception ex)
		{
			ToastHelper.showError(154, ex);			
		}
	}
}
