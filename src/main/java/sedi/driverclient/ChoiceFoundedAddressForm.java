/*
 * Lists found addresses for the driver to pick from. It then reports the picked item's coordinates
 * as a GPS fix, loads bourse orders near them and records the choice in the shared
 * UserLocationManager. setAddresesList must be called before the list shows any items.
 */
package sedi.driverclient;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.consts.SendLocationType;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.Utils;

public class ChoiceFoundedAddressForm extends ChoiceDialog
{

   Vector<String> manualCoordinatesList = new Vector<String>();

	public ChoiceFoundedAddressForm()
	{
		super(SeDiDriverClient.Instance, R.style.TitleDialog);

		setDialogTitle(R.string.SelectNearestAddress);
		setDialogView(R.layout.choicefoundedaddress);
	}

	/**
	 * Expects alternating label and coordinate entries, so the length is even. For example, {"A",
	 * "1|2", "B", "3|4"} shows A and B and keeps "1|2" and "3|4" at the same indices, so a tapped
	 * position selects its own coordinates.
	 */
	public void setAddresesList(String[] addressStruct)
	{
		int i, j;
		String[] array = new String[addressStruct.length / 2];
		for (i = 0, j=0; i < addressStruct.length; i += 2, j++)
		{
		   manualCoordinatesList.addElement(addressStruct[i + 1]);
			array[j] = addressStruct[i];
		}
	   listView = (ListView) findViewById(R.id.AddresesListView);
	      
	   ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.listviewitem, array);
      listView.setAdapter(dataAdapter);
      listView.setSelection(0);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> arg0, View arg1,
               int arg2, long arg3)
         {
            sendSelectedCoordinates(manualCoordinatesList.get(arg2));
            close();
            SeDiDriverClient.Instance.mLocationManager.setLastLocation(array[arg2]);
         }
          
       });
	}
	
	private void sendSelectedCoordinates(String strCoordinates)
	{
	   try
		{
	      SendLocationType type = SeDiDriverClient.Instance.mLocationManager.getLocationType();
         // For Parking the coordinates are also stored, so that sendParking can resend them later.
         if (type == SendLocationType.Parking)
            SeDiDriverClient.Instance.mLocationManager.setLastParking(strCoordinates);
         
	      // Coordinates are sent only while connected, but the parking value above is stored
	      // either way.
	      if (SeDiDriverClient.Instance.isServerConnected())
			{
				String[] coords = Utils.split(strCoordinates, "|");
				SeDiDriverClient.Instance.getConnection().sendDataGPSGood(coords[0], coords[1], "0", String.valueOf(System.currentTimeMillis()));
				SeDiDriverClient.Instance.loadBourseOrders(coords[0], coords[1]);
			}
		}
		catch (Exception ex)
		{
			ToastHelper.showError(152, ex);
		}
	}
}
