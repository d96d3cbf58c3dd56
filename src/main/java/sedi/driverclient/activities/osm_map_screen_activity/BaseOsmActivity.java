/*
 * Base for the OpenStreetMap screens: subclasses call onCreate(Bundle,int) with their layout,
 * which sets up the map view, then the buttons, then the driver's position. Markers, the driver
 * icon and route lines are all osmdroid overlays kept in one OverlayManager, and ClearMap drops
 * them all at once. Route lines are fetched from OSRM on a background thread through AsyncAction
 * and added on the UI thread. The driver position comes from LocManager and is compared with
 * mDefGeoPoint to tell whether a real fix exists. When no location provider is on, the user is
 * sent to the location settings and a one-second timer polls until a fix arrives.
 */
package sedi.driverclient.activities.osm_map_screen_activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayManager;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.geo_location.LocManager;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.SlidingMenu;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DateHelper;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.DriverStatusForm;
import sedi.driverclient.NotificationDriver;
import sedi.driverclient.OrderFullInformationForm;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class BaseOsmActivity extends BaseActivity implements MapListener{

	/**
	 * Overlay holding the taxi icon; null means no icon has been built, and RedrawDriverMarker
	 * uses this to choose between creating and replacing it.
	 */
	private ItemizedIconOverlay mIconDriverOverlay;
	private ClientStatus mDriverStatus;
	private MapView mMapView;
	private IMapController mMapController;
	private OverlayManager mOverlayManager;
	/**
	 * Last position read from LocManager by initDriverData; it changes only when initDriverData
	 * runs, so it can lag behind the real location.
	 */
	private LatLong mDriverPosition;
	/**
	 * Polling timer from StartUpdateTimer; it is swapped and cancelled under the activity's
	 * monitor, so a newer start cancels the older timer and onDestroy cancels the current one.
	 */
	private Timer mUpdateTimer;
	
	/**
	 * Sentinel position: the position checks in this class compare against it to detect that no
	 * real fix exists, and setZoomOnObject ignores moves to it.
	 */
	public final static LatLong mDefGeoPoint = new LatLong(200.0, 200.0);
	
	SlidingMenu mSlidingMenu;	
	Polyline overlay;		
	Road road;
	RoadManager roadManager;
	
	Button btnShowInfoLayout;
	ImageButton btnDriverStatus;
	ImageButton btnSetOnMyPosition;	
	TextView tvRouteTime;
	TextView tvRouteDistance;
	
	/**
	 * Subclasses call this instead of the one-argument onCreate. The layout must be set first
	 * because the init methods look up views by id, and initDriverData comes last so the position
	 * is loaded before the subclass draws markers.
	 */
	public void onCreate(Bundle savedInstanceState, int resLayout) 
	{
		super.onCreate(savedInstanceState);			
		this.setContentView(resLayout);
		mSlidingMenu = new SlidingMenu(this, false);
		
		initOsmMapLayerAndComponents();
		initLayoutButton();
		initDriverData();
	}	

	@Override
	protected void onResume() 
	{
		try
		{		
			// Updates the notification with the current status text, then asks for location to be
			// enabled if no provider is on; a failure only shows a toast and super.onResume still
			// runs.
			NotificationDriver.GetInstance().minimaiseApp(DriverStatus.toString(OrderManager.getInstance().getCurrentStatus(), true));
			if(!LocManager.getInstance().isOnceProviderEnabled())
				ShowOnGpsDialog();
		}
		catch(Exception ex)
		{
			ToastHelper.showError(324, ex);
		}
		
		super.onResume();
	}	
	
	@Override
	protected void onDestroy()
	{
		// Same lock as StartUpdateTimer, so the cancel sees the timer that method most recently
		// installed.
		synchronized (this)
		{
			if(mUpdateTimer != null)
			{
				mUpdateTimer.cancel();
				mUpdateTimer = null;
			}
		}
		super.onDestroy();
	}
	
	public Button GetBtnShowInfoLayout()
	{
		return btnShowInfoLayout;
	}
	
	public ImageButton getBtnDriverStatus() {
		return btnDriverStatus;
	}		
	
	public LatLong getDriverPosition() {
		return mDriverPosition;
	}	
	
	@Override
	public boolean onScroll(ScrollEvent arg0) {
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent event) {
		
		// Each zoom change is saved under key "30"; initOsmMapLayerAndComponents and
		// setZoomOnObject read the same key, so the map reopens at the last zoom level.
		Prefs.setValue("30", event.getZoomLevel());
		return false;
	}	
	
	public void initOsmMapLayerAndComponents()
	{
		try
		{
			mMapView = (MapView) findViewById(R.id.mapview);
			mMapView.setTileSource(TileSourceFactory.MAPNIK);
			mMapView.setBuiltInZoomControls(true);
			mMapView.setMultiTouchControls(true);
			mMapView.setMapListener(this);			
			
			mMapController = mMapView.getController();
			mMapController.setZoom(Prefs.getInt("30"));
			roadManager = new OSRMRoadManager();		
			
			mOverlayManager = mMapView.getOverlayManager();
			// Starts from an empty map; markers are added later by the subclass.
			mOverlayManager.clear();
		}
		catch(Exception ex)
		{
			ToastHelper.showError(321, ex);
		}
	}
	
	public void initDriverData()
	{
		try
		{
			mDriverPosition = LocManager.getInstance().getLatLong();
			mDriverStatus = SeDiDriverClient.Instance.getDriverStatus();
		}
		catch(Exception ex)
		{
			ToastHelper.showError(319, ex);
		}	
	}

	public void initLayoutButton() 
	{
		try 
		{			
			final LinearLayout ll = (LinearLayout) findViewById(R.id.llInfo);
			ll.setVisibility(View.GONE);
			
			// The info panel starts hidden, and this button toggles it between GONE and VISIBLE.
			btnShowInfoLayout = (Button) findViewById(R.id.btnShowInfoLayout);
			btnShowInfoLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (ll.getVisibility() == View.GONE) {
						ll.setVisibility(View.VISIBLE);
					} else {
						ll.setVisibility(View.GONE);
					}
				}
			});

			tvRouteTime = (TextView) findViewById(R.id.tvRouteTime);
			tvRouteDistance = (TextView) findViewById(R.id.tvRouteDistance);

			btnDriverStatus = (ImageButton) findViewById(R.id.ibtnDriverStatus);
			// The icon is set from the status read at this moment.
			btnDriverStatus.setImageDrawable(DriverStatus.getStatusImage(SeDiDriverClient.Instance.getDriverStatus()));
			btnDriverStatus.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					DriverStatusForm form = new DriverStatusForm(BaseOsmActivity.this);
					form.Show();
				}
			});

			btnSetOnMyPosition = (ImageButton) findViewById(R.id.ibtnSetOnMyPosition);			
			btnSetOnMyPosition.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					// Centres on the stored position, which may be stale, and RedrawDriverMarker
					// then reloads the position and rebuilds the icon.
					setZoomOnObject(mDriverPosition.GetOsmGeoPoint(), -1);
					RedrawDriverMarker();
				}
			});

		} 
		catch (Exception ex) 
		{
			ToastHelper.showError(320, ex);
		}
	}
	
	public void addPointOnMap(Overlay point)
	{
		// Does nothing until initOsmMapLayerAndComponents has set mOverlayManager; invalidate
		// makes the map redraw with the change.
		if (mOverlayManager != null) 
		{
			try {
				mOverlayManager.add(point);
				mMapView.invalidate();
			} catch (Exception ex) {
				ToastHelper.showError(313, ex);
			}
		}	
	}
	
	public void removePointOnMap(Overlay point)
	{
		if(mOverlayManager != null)
		{
			try
			{
				mOverlayManager.remove(point);
				mMapView.invalidate();
			}
			catch(Exception ex)
			{
				ToastHelper.showError(326, ex);
			}
		}
	}
		
	/**
	 * Requires mOverlayManager to be set. It also removes the driver icon while mIconDriverOverlay
	 * keeps its reference, so a following RedrawDriverMarker takes its replace path and adds a
	 * fresh icon.
	 */
	public void ClearMap() {
		try {
			mOverlayManager.clear();
			mMapView.invalidate();
		} catch (Exception ex) {
			ToastHelper.showError(314, ex);
		}
	}
	
	/**
	 * Adds one numbered marker per point of the order, each in its own overlay. The icon is looked
	 * up by name, so the third point uses drawable ic_map_point_3. A missing drawable skips only
	 * that point, because the index still advances after the catch.
	 */
	public void addOfferMarker(final BourseOrderInfo order) {

		int iMarkerIndex = 1;
		
		for(final LatLong latLong : order.GetOrderGeopoint())
		{
			try
			{		    	
		    	ArrayList<OverlayItem> overlayItemArray;
		    	overlayItemArray = new ArrayList<OverlayItem>();
		
		    	OverlayItem myLocationOverlayItem = new OverlayItem("", "", latLong.GetOsmGeoPoint());
		
		    	String sFormat = String.format("%s%d", "ic_map_point_", iMarkerIndex);
				Drawable myCurrentLocationMarker = getResources().getDrawable(getResources().getIdentifier(sFormat, "drawable", getPackageName()));
				myLocationOverlayItem.setMarker(myCurrentLocationMarker);
			    overlayItemArray.add(myLocationOverlayItem);
			    
			    ItemizedIconOverlay<OverlayItem> currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(overlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			    	@Override
			    	public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			    		// A tap zooms to fixed level 22 rather than the saved zoom.
			    		setZoomOnObject(latLong.GetOsmGeoPoint(), 22);			    		
		    			return true;
	    			}
			    	@Override
			    	public boolean onItemLongPress(final int index, final OverlayItem item) {
			    		return true;
			    	}
			    }, new DefaultResourceProxyImpl(getBaseContext()));
			    
			    addPointOnMap(currentLocationOverlay);
    		}
			catch(Resources.NotFoundException ex)
			{
				ToastHelper.showError(311, ex);
			}
			
			iMarkerIndex++;
		}
	}	
	
	/**
	 * Only the first geopoint of the order gets a marker; an empty point array throws, and the
	 * exception is shown as a toast.
	 */
	public void addBourseMarker(final BourseOrderInfo order)
	{
		try
		{
			ArrayList<OverlayItem> overlayItemArray;
	    	overlayItemArray = new ArrayList<OverlayItem>();
	
	    	OverlayItem myLocationOverlayItem = new OverlayItem("", "", order.GetOrderGeopoint()[0].GetOsmGeoPoint());
	    	Drawable myCurrentLocationMarker;

	    	// The icon depends on whether the value taken with key 4 from the order message is
	    	// today: the passenger icon if it is, the timer icon otherwise.
	    	if(DateHelper.isToday(Utils.GetTextByKey(order.GetOfferOrderMessage(), 4)))
	    			myCurrentLocationMarker = getResources().getDrawable(R.drawable.ic_map_passanger);
	    	else
	    			myCurrentLocationMarker = getResources().getDrawable(R.drawable.ic_map_timer);

	    	myLocationOverlayItem.setMarker(myCurrentLocationMarker);
		    overlayItemArray.add(myLocationOverlayItem);
		    
		    ItemizedIconOverlay<OverlayItem> currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(overlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
		    	@Override
		    	public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
		    		// The form is opened on BaseActivity.Instance rather than on this activity.
		    		OrderFullInformationForm orderForm = new OrderFullInformationForm(BaseActivity.Instance, order);
					orderForm.Show();	
	    			return true;
    			}
		    	@Override
		    	public boolean onItemLongPress(final int index, final OverlayItem item) {
		    		return true;
		    	}
		    }, new DefaultResourceProxyImpl(getBaseContext()));
		    
		    addPointOnMap(currentLocationOverlay);
		}
		catch(Exception ex)
		{
			ToastHelper.showError(310, ex);
		}
	}
	
	/**
	 * Same numbering scheme as addOfferMarker, but over the order's route points, and a tap zooms
	 * to the saved level instead of 22.
	 */
	public void addOrderMarker(final MobileOrderInfo order) {

		int iMarkerIndex = 1;
		
		for(final LatLong latLong : order.GetRoute())
		{
			try
			{
				ArrayList<OverlayItem> overlayItemArray;
		    	overlayItemArray = new ArrayList<OverlayItem>();
		
		    	OverlayItem myLocationOverlayItem = new OverlayItem("", "", latLong.GetOsmGeoPoint());
		
		    	String sFormat = String.format("%s%d", "ic_map_point_", iMarkerIndex);
				Drawable myCurrentLocationMarker = getResources().getDrawable(getResources().getIdentifier(sFormat, "drawable",getPackageName()));
				myLocationOverlayItem.setMarker(myCurrentLocationMarker);
			    overlayItemArray.add(myLocationOverlayItem);
			    
			    ItemizedIconOverlay<OverlayItem> currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(overlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			    	@Override
			    	public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
			    		setZoomOnObject(latLong.GetOsmGeoPoint(), -1);
		    			return true;
	    			}
			    	@Override
			    	public boolean onItemLongPress(final int index, final OverlayItem item) {
			    		return true;
			    	}
			    }, new DefaultResourceProxyImpl(getBaseContext()));
			    
			    addPointOnMap(currentLocationOverlay);
			}
			catch(Resources.NotFoundException ex)
			{
				ToastHelper.showError(312, ex);
			}
			
			iMarkerIndex++;
		}
	}
	
	/**
	 * Both overloads put the stored driver position first, so the route runs from the driver
	 * through the given points in their order.
	 */
	public void getRoute(ArrayList<LatLong> lstRoutePoints) {
		try
		{
			ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
			waypoints.add(mDriverPosition.GetOsmGeoPoint());
			
			for (final LatLong latLong : lstRoutePoints) 
			{
				waypoints.add(latLong.GetOsmGeoPoint());
			}	
			getRouteRoad(waypoints);
		}
		catch(Exception ex)
		{
			ToastHelper.showError(316, ex);
		}
	}
	
	public void getRoute(LatLong[] lstRoutePoints) {
		try
		{
			ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
			waypoints.add(mDriverPosition.GetOsmGeoPoint());
			for (final LatLong latLong : Arrays.asList(lstRoutePoints)) {
				waypoints.add(latLong.GetOsmGeoPoint());
			}	
			getRouteRoad(waypoints);
		}
		catch(Exception ex)
		{
			ToastHelper.showError(317, ex);
		}
	}
	
	/**
	 * Does nothing without a real fix. The OSRM request runs off the UI thread; a status other
	 * than 1 shows an error toast, hides the info button on the UI thread and yields no overlay.
	 */
	private void getRouteRoad(final ArrayList<GeoPoint> waypoints)
	{
		try
		{
			if(!getDriverPosition().Equals(mDefGeoPoint))
			{
				AsyncAction.run(new IFunc<Overlay>() {
					@Override
					public Overlay Func() throws Exception {
				 
						road = roadManager.getRoad(waypoints);
		
						if (road.mStatus != 1)
						{
							ToastHelper.showLong(getString(R.string.msg_RouteBuildError));
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									GetBtnShowInfoLayout().setVisibility(View.GONE);
								}});
							return null;
						}
						
						// The labels are updated before the line is built; setRouteInfo posts to
						// the UI thread itself, so it is safe to call from this background thread.
						setRouteInfo(road);						
				 
						// The result is kept in the fields road and overlay, so the last built
						// route stays reachable after this call.
						overlay = RoadManager.buildRoadOverlay(road, mMapView.getContext());							
						overlay.setWidth(10);
						overlay.setColor(Color.BLUE);
				 
						return overlay;						
					}
				}, new IActionFeedback<Overlay>() {
					@Override
					public void FeedbackUiThread(Exception exception,
							Overlay result) {
						// Runs on the UI thread; a null result from a failed status adds nothing.
						if(exception != null)
							ToastHelper.showError(318, exception);
						if(result != null)
							addPointOnMap(result);	
					}
				});
			}
		}
		catch(Exception ex)
		{
			ToastHelper.showError(318, ex);
		}
	}
	
	private void setRouteInfo(final Road road)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try
				{
					if(tvRouteDistance != null)
						tvRouteDistance.setText(String.format(getString(R.string.OsmRouteDistanceFormat), Math.round(road.mLength)));
			
					if(tvRouteTime != null)
					{
						// Minutes are rounded first to choose the unit: 5400 s is 90 minutes,
						// which is over 60, so the label shows round(1.5) = 2 hours. Exactly 3600
						// s gives 60, which is not over 60, so the label shows 60 minutes.
						double dDurationInMinuts = Math.round(road.mDuration/60.0);
						tvRouteTime.setText(String.format(getString(R.string.OsmRouteTimeFormate), dDurationInMinuts > 60 ? Math.round(road.mDuration/3600.0) : Math.round(road.mDuration/60.0)
							, dDurationInMinuts>60 ? getString(R.string.ShortHour) : getString(R.string.Min)));				
					}
				}catch(Exception ex){ToastHelper.showError(327, ex);}
			}});
	}
	
	public void GetAllBourseOrder()
	{	
		try
		{
			if(mOverlayManager!=null)
			{
				// Adds one marker per order; an empty array adds nothing, and nothing happens
				// before the overlay manager exists.
				BourseOrderInfo[] lstOrder = BourseManager.getInstance().GetAllOrders();		
				if(lstOrder.length >= 1)
				{
					for (BourseOrderInfo orderInformation : lstOrder) {
						addBourseMarker(orderInformation);
					}
				}
			}
		}catch(Exception ex)
		{
			ToastHelper.showError(315, ex);
		}
	}
	
	/**
	 * With no icon yet, it reloads the position and adds a taxi icon only for a real fix. With an
	 * icon present, it removes it, clears the field and calls itself once, and that call takes the
	 * create path. Either way the icon ends up at the latest position.
	 */
	public void RedrawDriverMarker()
	{	
		try
		{
			if(mIconDriverOverlay == null)
			{
				ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();				
				
				initDriverData();			
				if(!mDriverPosition.Equals(mDefGeoPoint))
				{			
			    	OverlayItem myLocationOverlayItem = new OverlayItem("", "", mDriverPosition.GetOsmGeoPoint());
			    	Drawable myCurrentLocationMarker = getResources().getDrawable(R.drawable.ic_map_taxi);
			    	myLocationOverlayItem.setMarker(myCurrentLocationMarker);
			    	overlayItemArray.add(myLocationOverlayItem);
				    mIconDriverOverlay = new ItemizedIconOverlay<OverlayItem>(overlayItemArray, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
				    	@Override
				    	public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				    		setZoomOnObject(mDriverPosition.GetOsmGeoPoint(), -1);
		    				return true;
			    		}
				    	@Override
				    	public boolean onItemLongPress(final int index, final OverlayItem item) {
				    		return true;
				    	}
				    }, new DefaultResourceProxyImpl(getBaseContext()));
				    
				    addPointOnMap(mIconDriverOverlay);					
				}
			}
			else
			{
				removePointOnMap(mIconDriverOverlay);
				mIconDriverOverlay = null;
				RedrawDriverMarker();
			}		
		}catch(Exception ex)
		{
			ToastHelper.showError(325, ex);
		}
	}
	
	/**
	 * A zoom level of zero or below means the saved zoom under key "30"; a request for the
	 * sentinel position is ignored.
	 */
	public void setZoomOnObject(GeoPoint gPoint, int iZoomLevel) 
	{
		try
		{
			if(!gPoint.equals(mDefGeoPoint.GetOsmGeoPoint()))
			{				
				mMapController.setZoom(iZoomLevel <= 0 ? Prefs.getInt("30") : iZoomLevel);
				mMapController.animateTo(gPoint);
			}			
		}catch(Exception ex)
		{
			ToastHelper.showError(328, ex);
		}
	}
	
	/**
	 * OK opens the system location settings and starts polling for a fix; both cancel paths close
	 * the activity.
	 */
	public void ShowOnGpsDialog()
	{
		MessageBox.show(getString(R.string.msg_GpsMapError), null, new UserChoiseListener() {
			@Override
			public void OnOkClick()
			{
				super.OnOkClick();
				
				Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            BaseOsmActivity.this.startActivity(gpsOptionsIntent);
				BaseOsmActivity.this.StartUpdateTimer();
			}
			
			@Override
			public void OnCancelButtonClick() 
			{
				super.OnCancelButtonClick();
				BaseOsmActivity.this.closeActivity(BaseOsmActivity.this);
			}
			
			@Override
			public void onCancelClick() {
				super.onCancelClick();
				BaseOsmActivity.this.closeActivity(BaseOsmActivity.this);
			}
		}, true, new int[] {R.string.GPSEnableCaption, R.string.Close});		
	}
	
	/**
	 * The timer is created on a background thread, replaces any earlier one, and fires every
	 * second starting at once. Each tick reloads the position. On the first real fix it centres
	 * the map and redraws the icon on the UI thread, then cancels itself.
	 */
	public void StartUpdateTimer()
	{
		AsyncAction.run(new IFunc<Object>(){
			@Override
			public Object Func() throws Exception {
				
				final Timer myTimer = new Timer();
				synchronized (BaseOsmActivity.this)
				{
					if(mUpdateTimer != null)
						mUpdateTimer.cancel();
					mUpdateTimer = myTimer;
				}
				myTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						initDriverData();
						if(!mDriverPosition.Equals(mDefGeoPoint))
						{
							BaseOsmActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setZoomOnObject(mDriverPosition.GetOsmGeoPoint(), -1);
									RedrawDriverMarker();
								}
							});
							myTimer.cancel();
						}
					}
				},0,1000);
				return null;
			}});
	}
	
	/**
	 * False while the stored position equals the sentinel; it reads mDriverPosition as last
	 * loaded, without refreshing it.
	 */
	public boolean IsRealDriverCoordinate()
	{
		return !mDriverPosition.Equals(mDefGeoPoint) ? true : false; 
	}
}
