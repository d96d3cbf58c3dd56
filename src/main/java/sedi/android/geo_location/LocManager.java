/*
 * Lazily created singleton that owns the system LocationManager and a Geocoder, starts the
 * LocationListener singleton when it is built, and exposes the latest fix and address lookups.
 * getLocation refreshes the cached MobileLocation from the listener, which always hands back its
 * own single object; getLatLong only reads that cache.
 */
package sedi.android.geo_location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

import sedi.android.AppContext;
import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.utils.LogUtil;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.geocoderplus.Address;
import sedi.geocoderplus.Geocoder;

public class LocManager
{
	
	private static LocManager instance;
	private Geocoder mGeoCoder;
	
	private LocationManager mLocationManager;
	
	private MobileLocation mLocation;

	
	
	public static LocManager getInstance()
	{
		if ( instance == null )
		{
			instance = new LocManager();
		}
		return instance;
	}

	private LocManager()
	{
		try
		{
			mLocationManager =  (LocationManager) AppContext.getInstance().getSystemService(Context.LOCATION_SERVICE);
			
			mGeoCoder = new Geocoder();
		
			LocationListener.getInstance().startLocationListiner(mLocationManager);
			// If the GPS provider is off, the location settings screen is opened through
			// BaseActivity.Instance; any failure in this constructor, including a missing system
			// service, is only logged and leaves the fields that were not yet set null.
			boolean isUSB = !this.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// GPS выключен - открыть настройки местоположения
			if ( isUSB )
			{
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				BaseActivity.Instance.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			LogUtil.log(e);
		}
	}

	private void requestLocation()
	{
		try
		{
			mLocation = LocationListener.getInstance().getLocation();
		}
		catch (Exception e)
		{
			LogUtil.log(e);
		}
	}
	
	/**
	 * Checks for null first, unlike isProviderEnabled, which throws a NullPointerException if the
	 * constructor could not obtain the LocationManager.
	 */
	public boolean isOnceProviderEnabled()
	{
		return mLocationManager != null && 
				(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || 
				mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}
	
	public boolean isProviderEnabled(String providerName)
	{
		return mLocationManager.isProviderEnabled(providerName);
	}

	public MobileLocation getLocation()
	{
		requestLocation();
		return mLocation;
	}
	
	public LatLong getLatLong()
	{
		// Uses the cached fix without refreshing it; mLocation stays null until getLocation has
		// been called once.
		return new LatLong(mLocation.getLatitude(),mLocation.getLongitude());
	}
	
	public void stopLocationListiner()
	{
		LocationListener.getInstance().stopLocationListiner();
	}
	
	public void startLocationListiner()
	{
		LocationListener.getInstance().startLocationListiner(mLocationManager);
	}
	
	public Address getAddressFromGpsData(LatLong latlng)
	{
		try
		{
			// Only the first match is returned; null comes back when the lookup yields null or an
			// empty list, or throws an IOException, which is logged at level 2.
			List<Address> addresses = mGeoCoder.getFromLocation(latlng.Latitude, latlng.Longitude);
			if ( addresses != null && addresses.size() > 0 )
			{
				return addresses.get(0);
			}
		}
		catch (IOException ioex)
		{
			LogUtil.log(2, ioex.getMessage());
		}
		
		return null;
	}
	
	public Address getAddressFromLocationName(String locationname)
	{
		try
		{
			// Same first-match-or-null rule as getAddressFromGpsData, applied to a place name.
			List<Address> addresses = mGeoCoder.getFromLocationName(locationname);
			if ( addresses != null && addresses.size() > 0 )
			{
				return addresses.get(0);
			}
		}
		catch (IOException ioex)
		{
			LogUtil.log(2, ioex.getMessage());
		}
		
		return null;
	}
}
