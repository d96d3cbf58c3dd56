/*
 * Shows the route of one of the driver's own orders on the OSM map. onCreate chooses the order
 * from the "orderId" extra, or uses the current order when that extra is missing. It passes the
 * order's route points to the inherited getRoute, adds the order marker, zooms on the driver and
 * redraws the driver marker. When the driver coordinate is not real, nothing is loaded, and the
 * info button is hidden with an accuracy warning only if a location provider is enabled. The
 * static Instance points at this activity from onCreate until onDestroy.
 */
package sedi.driverclient.activities.osm_map_screen_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import ru.sedi.driver.blackcab.R;

import sedi.android.geo_location.LocManager;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;

public class MyOrderRouteActivity extends BaseOsmActivity {

	public static MyOrderRouteActivity Instance;
	MobileOrderInfo orderInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState, R.layout.activity_osm_map);

			updateTitleInfoWithBack(R.drawable.ic_route, R.string.OsmMap);
			
			Instance = MyOrderRouteActivity.this;
		
			if (IsRealDriverCoordinate()) {	
				
				// -1 is the default when the intent has no order id, and it selects the current
				// order instead of a lookup by id.
				int orderId = this.getIntent().getIntExtra("orderId", -1);
				
				if (orderId == -1) {
					orderInfo = OrderManager.getInstance().getCurrentOrder();
				} else {
					orderInfo = OrderManager.getInstance().getOrderById(orderId);
				}					
				
				updateTitleInfoWithBack(R.drawable.ic_route, R.string.OsmMap);				
				
				if (orderInfo == null) {
					MessageBox.show("Неудалось загрузить выбранный заказ!", null);
					
				} else {

					ArrayList<LatLong> latlongs = new ArrayList<LatLong>();
					
					// The route points are copied into a new ArrayList, and that list is what
					// getRoute receives.
					for (LatLong p : orderInfo.GetRoute()) {
						latlongs.add(p);
					}					
					
					getRoute(latlongs);
					
					addOrderMarker(orderInfo);
					setZoomOnObject(getDriverPosition().GetOsmGeoPoint(), -1);
					updateRoute();
				}
				
			} else {
				if(LocManager.getInstance().isOnceProviderEnabled())
				{
					GetBtnShowInfoLayout().setVisibility(View.GONE);
					MessageBox.show(getString(R.string.IncorrectAccuracyForRouteBuild), null);
				}
			}			
		} catch (Exception e) {
			ToastHelper.showError(329, e);
		}
	}
	
	public void updateRoute() {
		// The redraw is posted to the UI thread, so updateRoute can be called from a background
		// thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RedrawDriverMarker();	
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		// Clearing the static reference stops it from pointing at a destroyed activity.
		Instance = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes the screen, and the item is still passed on to the superclass
				// afterwards.
				finish();
				
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
