/*
 * Shows an offer from BourseManager on the OSM map, with an optional route from the driver.
 * onCreate reads the orderId, orderType and drawRoute extras and draws nothing unless both ids are
 * present. Type 1 loads a regular order and type 0 an auction, and any other type returns before a
 * marker is added. With drawRoute and a real driver coordinate, the route to the order's geopoints
 * is built and the map zooms there. In every other case the info button is hidden. updateRoute
 * redraws both markers only in route mode.
 */
package sedi.driverclient.activities.osm_map_screen_activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import org.osmdroid.util.GeoPoint;

import ru.sedi.driver.blackcab.R;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;

public class OfferRouteActivity extends BaseOsmActivity {

	public static OfferRouteActivity Instance;	
		
	int orderId;
	int orderType;
	boolean drawRoute;
	BourseOrderInfo order;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{		
			super.onCreate(savedInstanceState, R.layout.activity_osm_map);
	
			Instance = OfferRouteActivity.this;
		
			orderId = this.getIntent().getIntExtra("orderId", -1);
			orderType = this.getIntent().getIntExtra("orderType", -1);		
			drawRoute = this.getIntent().getBooleanExtra("drawRoute", false);
			
			if (orderId != -1 && orderType != -1) {
				
				updateTitleInfoWithBack(R.drawable.ic_route, R.string.OsmMap);
				
				// Прорисовка водителя и заказа
				// 1 - обычный заказ, 0 - аукцион
				if (orderType == 1) {
					order = BourseManager.getInstance().getOrderById(orderId);
				} else if (orderType == 0) {
					order = BourseManager.getInstance().getAuctionById(orderId);
				} else {
					// An unknown type returns here, so order stays null and no marker or zoom is
					// attempted.
					return;
				}
				
				addOfferMarker(order);
				
				if(drawRoute) {
					// Driver data is initialised before the coordinate check and the marker redraw
					// that rely on it.
					initDriverData();				
					
					if(!IsRealDriverCoordinate()) {
						
						GetBtnShowInfoLayout().setVisibility(View.GONE);
						MessageBox.show(getString(R.string.IncorrectAccuracyForRouteBuild), null);
					} else {			
						
						RedrawDriverMarker();	
						
						getRoute(order.GetOrderGeopoint());
												
						// The zoom target is the first order geopoint, and the code falls back to
						// the driver position when that point yields no OSM point.
						GeoPoint pointToZoom = order.GetOrderGeopoint()[0].GetOsmGeoPoint();
						
						if (pointToZoom == null) {
							// zoom to driver
							pointToZoom = getDriverPosition().GetOsmGeoPoint();
						}
						
						setZoomOnObject( pointToZoom, 10);					
				
					}
					
				} else {
					GetBtnShowInfoLayout().setVisibility(View.GONE);
					// Without a route, only the order is shown, and the map centres on its first
					// geopoint.
					setZoomOnObject(order.GetOrderGeopoint()[0].GetOsmGeoPoint(), -1);
				}
				
			} 
		} catch (Exception e) {
			ToastHelper.showError(330, e);
		}
		
	}
	
	public void updateRoute() {
		try
		{
			// In marker-only mode there is no driver marker to refresh, so the call does nothing.
			if (drawRoute) {				
				addOfferMarker(order);
				RedrawDriverMarker();
			}
		} catch (Exception e) {
			ToastHelper.showError(331, e);
		}
		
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
		}
		
		return super.onOptionsItemSelected(item);
	}
}
