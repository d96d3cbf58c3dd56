/*
 * Singleton that routes map requests to the viewer chosen by the stored PROPERTY_MAP_TYPE
 * preference. A value of 0 opens the app's own OSM order or offer activities, 1 sends intents to
 * Yandex Navigator, and 2 opens Google Maps; other values do nothing, except that buildRouteOnMap
 * treats -1 as 0. When an external app is missing or cannot start, openMarketForLoad asks the user
 * and opens its market page. getDistance separately asks the Google Directions web service for the
 * driving distance between two points, in kilometres.
 */
package sedi.android.navigation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.sedi.driver.blackcab.R;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.osm_map_screen_activity.MyOrderRouteActivity;
import sedi.driverclient.activities.osm_map_screen_activity.OfferRouteActivity;

public class MapManager {

	private static MapManager m_instance = new MapManager();
		
	final String TAG = "MapManager";
	/**
	 * Market URIs that openMarketForLoad opens when the matching navigation app cannot be used.
	 */
	final String YANDEX_NAVI_URL = "market://details?id=ru.yandex.yandexnavi";
	final String GOOGLE_MAPS_URL = "market://details?id=com.google.android.apps.maps";
	final String MAP_TYPE = "PROPERTY_MAP_TYPE";
	
	public static MapManager getInstance()
	{
		return m_instance;
	}
	
	private MapManager()
	{		
	}

	/**
	 * Only pointsGPS[0] is read, and only by cases 1 and 2. Case 0 opens the offer activity
	 * without drawing a route.
	 */
	public void showPointOnMap(int orderId, LatLong[] pointsGPS, int zoom) {
		int mapType = Prefs.getInt(MAP_TYPE);
			switch (mapType) {
			case 0:
				startOsmOfferActivity(orderId, false);
				break;
			case 1:
				showPointOnYandexNavi(pointsGPS[0], zoom);
				break;
			case 2:
				showPointOnGoogleMap(pointsGPS[0], zoom);
				break;
			default:
				break;
			}		
	}

	public void buildRouteOnMap(int orderId, LatLong pointFrom,	LatLong pointTo, boolean isbourse) {
		int mapType = -1;
		// A stored -1 falls back to the built-in OSM map, case 0.
		if(Prefs.getInt(MAP_TYPE)==-1){
			mapType =0;
		}
		else{
			mapType = Prefs.getInt(MAP_TYPE);
		}
			switch (mapType) {
			case 0:
				// Exchange offers and the driver's own orders use different OSM activities.
				if(isbourse)
					startOsmOfferActivity(orderId, true);
				else
					startOsmOrderActivity(orderId);
				break;
				case 1:
					buildRouteOnYandexNavi(pointFrom,pointTo);
					break;
				case 2:
					buildRouteOnGoogleMap(pointFrom,pointTo);
					break;
				default:
					break;
			}		
	}

	private void showPointOnYandexNavi(LatLong pointGPS, int zoom) {
		try {
			Intent yandexNaviIntent = new Intent(
					"ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
			yandexNaviIntent.setPackage("ru.yandex.yandexnavi");
			PackageManager manager = SeDiDriverClient.Instance
					.getPackageManager();
			// The package manager reports whether any activity in the navigator's package handles
			// this action. An empty answer leads to the market prompt instead of a launch.
			List<ResolveInfo> infos = manager.queryIntentActivities(
					yandexNaviIntent, 0);
			if (infos == null || infos.size() == 0) {
				openMarketForLoad(YANDEX_NAVI_URL);
			} else {
				yandexNaviIntent.putExtra("lat", pointGPS.Latitude);
				yandexNaviIntent.putExtra("lon", pointGPS.Longitude);
				yandexNaviIntent.putExtra("zoom", zoom);
				SeDiDriverClient.Instance.startActivity(yandexNaviIntent);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());			
		}
	}
	
	/**
	 * Unlike showPointOnYandexNavi, this method has no catch, so failures reach the caller. A null
	 * pointFrom just omits the from extras; pointTo must not be null.
	 */
	private void buildRouteOnYandexNavi(LatLong pointFrom, LatLong pointTo) {
		Intent yandexNaviIntent = new Intent(
				"ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
		yandexNaviIntent.setPackage("ru.yandex.yandexnavi");
		PackageManager manager = SeDiDriverClient.Instance.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(
				yandexNaviIntent, 0);
		if (infos == null || infos.size() == 0) {
			openMarketForLoad(YANDEX_NAVI_URL);
		} else {
			if(pointFrom != null){
				yandexNaviIntent.putExtra("lat_from", pointFrom.Latitude);
				yandexNaviIntent.putExtra("lon_from", pointFrom.Longitude);
			}
			yandexNaviIntent.putExtra("lat_to", pointTo.Latitude);
			yandexNaviIntent.putExtra("lon_to", pointTo.Longitude);
			SeDiDriverClient.Instance.startActivity(yandexNaviIntent);
		}
	}
	
	private void showPointOnGoogleMap(LatLong pointGPS, int zoom) {
		String geoUri = null;
		try {
			// Locale.ENGLISH keeps a dot as the decimal separator on every device. For example,
			// lat 55.75, lon 37.62 and zoom 15 give
			// "geo:55.750000,37.620000?q=55.750000,37.620000&z=15".
			geoUri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f&z=%d",
					pointGPS.Latitude, pointGPS.Longitude, pointGPS.Latitude,pointGPS.Longitude, zoom);
			Intent mapsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(geoUri));
			SeDiDriverClient.Instance.startActivity(mapsIntent);
		} catch (Exception e) {
			// Any failure, such as no activity for the geo URI, is logged and turns into the
			// market prompt.
			try {
				Log.e(TAG, e.getMessage());
				openMarketForLoad(GOOGLE_MAPS_URL);
			} catch (Exception e1) {
				Log.e(TAG, e1.getMessage());
			}
		}
	}
	
	private void buildRouteOnGoogleMap(LatLong pointFrom, LatLong pointTo){
		String url = null;
		try {
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("http://maps.google.com/maps?");
			if(pointFrom != null ){
				sbUrl.append("saddr=");
				sbUrl.append(Double.toString(pointFrom.Latitude));
				sbUrl.append(",");
				sbUrl.append(Double.toString(pointFrom.Longitude));
			}
			sbUrl.append("&daddr=");
			sbUrl.append(Double.toString(pointTo.Latitude));
			sbUrl.append(",");
			sbUrl.append(Double.toString(pointTo.Longitude));
			url = sbUrl.toString();
			Intent mapsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			// Pinning the Google Maps activity makes startActivity throw when that app is absent,
			// and the catch turns this into the market prompt.
			mapsIntent
					.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
			SeDiDriverClient.Instance.startActivity(mapsIntent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			openMarketForLoad(GOOGLE_MAPS_URL);
		}
	}

	private void startOsmOrderActivity(final int orderId){
		Intent mapIntent = new Intent(SeDiDriverClient.Instance,
				MyOrderRouteActivity.class);
		MobileOrderInfo order = OrderManager.getInstance().getOrderById(orderId);
        // The id is passed only for preliminary orders, and the order must exist, since its type
        // is read unguarded.
        if (order.GetOrderType() == OrderType.Preliminary) {
			mapIntent.putExtra("orderId", orderId);
        }
		SeDiDriverClient.Instance.startActivity(mapIntent);
	}
	
	private void startOsmOfferActivity(final int orderId, boolean drawRoute) {
		Intent mapIntent = new Intent(SeDiDriverClient.Instance,
				OfferRouteActivity.class);
		mapIntent.putExtra("drawRoute", drawRoute);
		BourseOrderInfo bourseOrderInfo = BourseManager.getInstance()
				.getOrderById(orderId);
		// Exchange orders are looked up first, then auctions. An orderType of 1 marks an order and
		// 0 an auction; when neither lookup matches, no activity starts.
		if (bourseOrderInfo == null) {
			bourseOrderInfo = BourseManager.getInstance().getAuctionById(orderId);
			if (bourseOrderInfo != null ) {
				mapIntent.putExtra("orderType", 0);
				mapIntent.putExtra("orderId", bourseOrderInfo.GetAuctionID());
				SeDiDriverClient.Instance.startActivity(mapIntent);
			}
		} else {
			mapIntent.putExtra("orderType", 1);
			mapIntent.putExtra("orderId", bourseOrderInfo.GetOrderId());
			SeDiDriverClient.Instance.startActivity(mapIntent);
		}
	}
	
	private void openMarketForLoad(final String url) {
		MessageBox.show(SeDiDriverClient.Instance
				.getString(R.string.msg_NeedAppFromMarker), null,
				new UserChoiseListener() {
					@Override
					public void OnOkClick() {
						// Runs only on the OK choice. A market URI with no handler is logged
						// rather than thrown.
						super.OnOkClick();
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse(url));
						try {
							SeDiDriverClient.Instance.startActivity(marketIntent);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}, true, new int[] { R.string.Yes, R.string.No });
	}
	
	/**
	 * Blocking HTTP call, so it must run off the main thread, where Android rejects network
	 * access. The result is routes[0].legs[0].distance.value, reported in metres, divided by 1000:
	 * 12345 becomes 12.345 km. I/O and JSON errors are logged and return 0.
	 */
	public double getDistance(LatLong gpsOrderFrom, LatLong gpsOrderTo) {

		double result = 0;
		StringBuilder urlString = new StringBuilder();
		urlString.append("http://maps.googleapis.com/maps/api/directions/json?");
		urlString.append("origin=");
		urlString.append(Double.toString(gpsOrderFrom.Latitude));
		urlString.append(",");
		urlString.append(Double.toString(gpsOrderFrom.Longitude));
		urlString.append("&destination=");
		urlString.append(Double.toString(gpsOrderTo.Latitude));
		urlString.append(",");
		urlString.append(Double.toString(gpsOrderTo.Longitude));
		urlString.append("&mode=driving&sensor=true");

		try {
			java.net.URL url = new URL(urlString.toString());
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			BufferedReader bReader = null;
			InputStream inStream = null;
			String temp, response = "";
			try {
				urlConnection.connect();
				inStream = urlConnection.getInputStream();

				bReader = new BufferedReader(new InputStreamReader(inStream));
				while ((temp = bReader.readLine()) != null) {
					response += temp;
				}
			} finally {
				try {
					if (bReader != null)
						bReader.close();
					if (inStream != null)
						inStream.close();
				} finally {
					urlConnection.disconnect();
				}
			}

			JSONObject object = (JSONObject) new JSONTokener(response)
					.nextValue();
			JSONArray array = object.getJSONArray("routes");
			// Only the first route's first leg is read. An empty routes array throws
			// JSONException, so the method returns 0.
			JSONObject routes = array.getJSONObject(0);
			JSONArray legs = routes.getJSONArray("legs");
			JSONObject steps = legs.getJSONObject(0);
			JSONObject distance = steps.getJSONObject("distance");
			result = distance.getDouble("value");
		} catch (IOException e) {
			LogUtil.log(2, e.getMessage());
		} catch (JSONException je){
			LogUtil.log(2, je.getMessage());
		}
	return result/1000;

	}

}
