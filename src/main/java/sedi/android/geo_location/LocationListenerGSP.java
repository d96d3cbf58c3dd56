/*
 * Receives location fixes from the Google Play services fused provider and stores each one, with
 * satellite counts from a GpsStatusListener, in one shared MobileLocation. StartLocationListiner
 * connects the client and prepares the request; onConnected then registers for updates,
 * onLocationChanged fills in the location, and StopLocationListiner disconnects. Unlike
 * LocationListener, every fix replaces the stored one without any quality comparison.
 */
package sedi.android.geo_location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.joda.time.DateTime;

import sedi.android.gps.GpsStatusListener;
import sedi.android.gps.MobileLocation;
import sedi.android.utils.LogUtil;

public class LocationListenerGSP implements com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public static LocationListenerGSP Instance;
	private MobileLocation mLocation = new MobileLocation();

	GpsStatusListener mGpsStatusListener;

	private Context mContext;

	private GoogleApiClient mGoogleApiClient;

	private LocationRequest mLocationRequest;

	public LocationListenerGSP(Context context)
	{
        mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
        		.addOnConnectionFailedListener(this)
                .build();
	}

	
	/**
	 * The context is used only when the first instance is built; later calls return that instance
	 * and ignore their argument.
	 */
	public static LocationListenerGSP GetInstance(Context context)
	{
		if ( Instance == null )
		{
			Instance = new LocationListenerGSP(context);
		}
		return Instance;
	}

	public void StartLocationListiner()
	{
		// connect() returns before the connection exists, and onConnected reads mLocationRequest,
		// which is filled in right after this call.
		mGoogleApiClient.connect();
		mLocationRequest = LocationRequest.create();
	    // Asks for a fix every 1000 ms at high accuracy and accepts fixes no faster than that.
	    mLocationRequest.setInterval(1000);
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	    mLocationRequest.setFastestInterval(1000);

	    // Must exist before the first fix arrives, because onLocationChanged reads its status on
	    // every update.
	    mGpsStatusListener = new GpsStatusListener(
				(LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));

	}
	
	public void StopLocationListiner()
	{
		try
		{
			mGoogleApiClient.disconnect();
		}
		catch (Exception e)
		{
			LogUtil.log(2, e.getMessage());
		}
	}
	
	
	@Override
	public void onLocationChanged(Location location)
	{
		LogUtil.log(1, "Позиция изменена в %s, поставщик %s",
				( DateTime.now().toString("dd.MM.yyyy HH:mm:ss") ), location.getProvider());
		
		mLocation.setLocation(location);
		setGpsStatus(mGpsStatusListener.getStatus());

	}

	@Override
	public void onConnected(Bundle bundle)
	{
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);	
	}

	@Override
	public void onConnectionSuspended(int i)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// A failed connection is only logged; no retry is made, so no updates arrive until
		// StartLocationListiner connects again.
		Log.i(LocationListenerGSP.class.getSimpleName(), connectionResult.toString());
	}
	
	public MobileLocation getLocation()
	{
		return mLocation;
	}



	public void setGpsStatus(GpsStatus status)
	{
		// A null status sets both counts to zero; otherwise every listed satellite is counted and
		// those used in the fix are counted apart, e.g. 9 seen with 6 in the fix stores 9 and 6.
		if ( status == null )
		{
			mLocation.setCommonSatellites(0);
			mLocation.setActiveSatellites(0);
		}
		else
		{
			int allSat = 0, activeCount = 0;
			
			Iterable<GpsSatellite> iter = status.getSatellites();

			for (GpsSatellite sat : iter)
			{
				allSat++;
				if (sat.usedInFix())
				{
					activeCount++;
				}
			}

			mLocation.setCommonSatellites(allSat);
			mLocation.setActiveSatellites(activeCount);
		}
	}
}
