/*
 * A map screen that centres on the driver's marker and shows a marker for each order returned by
 * BourseManager, but only when the driver already has a real position. The static Instance is set
 * in onCreate and cleared in onDestroy, so other code can reach the screen through it only while
 * it exists. Calling updateBoursePoint on Instance rebuilds the markers.
 */
package sedi.driverclient.activities.osm_map_screen_activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import ru.sedi.driver.blackcab.R;

import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

public class AllOfferPointActivity extends BaseOsmActivity {
	
	/**
	 * Null whenever no instance of this screen is alive; callers must check it before calling
	 * updateBoursePoint.
	 */
	public static AllOfferPointActivity Instance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		try
		{			
			super.onCreate(savedInstanceState, R.layout.activity_osm_map);			
			updateTitleInfoWithBack(R.drawable.ic_route, R.string.Orders);
			Instance = this;		

			if(GetBtnShowInfoLayout() != null)
				GetBtnShowInfoLayout().setVisibility(View.GONE);		
			
			if(IsRealDriverCoordinate())
			{
				RedrawDriverMarker();
				setZoomOnObject(getDriverPosition().GetOsmGeoPoint(), -1);
				GetAllBourseOrder();
			}
		}
		catch(Exception ex)
		{
			ToastHelper.showError(309, ex);
		}
	}
		
	public void updateBoursePoint()
	{
		// Posted to the UI thread so callers on any thread can use it; ClearMap drops every
		// overlay, so the driver icon is redrawn before the orders.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ClearMap();
				RedrawDriverMarker();
				GetAllBourseOrder();
			}			
		});
	}
	
	@Override
	protected void onDestroy() {
		Instance = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	    switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
            break;
        default:
            break;
    }

    return super.onOptionsItemSelected(item);
}
	
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		  boolean bIsHandled = false;
		  
		  if(keyCode == KeyEvent.KEYCODE_MENU)
		  {
			  mSlidingMenu.showMenu(SeDiDriverClient.IsFullAuthorized);	
			  bIsHandled = true;
		  }
		  else
		  {
			  bIsHandled = super.onKeyDown(keyCode, event);
		  }
		  
		  return bIsHandled; 
	  }
}
