package sedi.android.geo_location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.joda.time.DateTime;

import sedi.android.gps.GpsStatusListener;
import sedi.android.gps.MobileLocation;
import sedi.android.utils.LogUtil;

/**
 * Keeps the best fix seen so far in one MobileLocation, judged by isBetterLocation, together with
 * satellite counts.
 */
public class LocationListener
	implements android.location.LocationListener
{
	public static LocationListener Instance;
	
    //! Порог значительного ухудшения точности координат
    private static final int REFERENCE_ACCURACY_DELTA = 200;
    
    //! Порог значительной разницы во времени между координатами
    private static final int REFERENCE_TIME_DELTA = 1000 * 60;
    
    private GpsStatusListener mGpsListiner;
    
    private MobileLocation mLocation = new MobileLocation();
    
    private LocationManager mLocManager;
	
	/**
	 * Lazy and unsynchronized. The constructor is public, so other instances may exist besides
	 * Instance.
	 */
	public static LocationListener getInstance()
	{
		if ( Instance == null )
		{
			Instance = new LocationListener();
		}
		return Instance;
	}
	
	public LocationListener()
	{
		
	}

	/**
	 * Each call replaces the GPS status listener and registers again. mLocation takes the last
	 * network fix if there is one and it is better than the current fix.
	 */
	public void startLocationListiner(LocationManager locManager)
	{
		try
		{
			mLocManager = locManager; 
			mGpsListiner = new GpsStatusListener(mLocManager);
			Location location = mLocManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
			if ( location != null && isBetterLocation(location, mLocation.getLocation()) )
			{
				mLocation.setLocation(location);
			}
			// Updates come at most every 2 s (2 * 1000 ms) or after a 3 m move. GPS is always
			// requested; the network provider only when it is enabled.
			mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2 * 1000, 3, this);
			
			if ( mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
			{
				mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 1000, 3, this);
			}	
		}
		catch (Exception e)
		{
			LogUtil.log(2, e.getMessage());
		}
	}
	
	public void stopLocationListiner()
	{
		try
		{
			if ( mLocManager != null )
			{
				mLocManager.removeUpdates(this);
			}
		}
		catch (Exception e)
		{
			LogUtil.log(2, e.getMessage());
		}
		
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if ( isBetterLocation(location, mLocation.getLocation()) )
		{
			mLocation.setLocation(location);
			LogUtil.log(1, "Позиция изменена в %s, поставщик %s (A:%d, S:%d)",  ( DateTime.now().toString() ), mLocation.getProvider(), mLocation.getAccuracy(), (int)mLocation.getSpeed());
		}
		
		// Satellite counts refresh on every callback, even when the new fix is rejected.
		updateSatellites(mGpsListiner.getStatus());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider)
	{
		if ( provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER) 
				|| provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) )
		{
			// Restarts only if startLocationListiner already supplied a manager.
			if ( mLocManager != null )
			{
				startLocationListiner(mLocManager);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}
	
	public MobileLocation getLocation()
	{
		return mLocation;
	}

	public void updateSatellites(GpsStatus status)
	{
		// A null status sets both counts to 0.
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
    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) 
    {
        boolean result = false;
    	if (currentBestLocation == null) 
        {
            // A new location is always better than no location
            result = true;
        } 
    	else
    	{
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        // REFERENCE_TIME_DELTA is 60 000 ms. A fix more than one minute newer always wins, and
	        // one more than a minute older always loses.
	        boolean isSignificantlyNewer = timeDelta > REFERENCE_TIME_DELTA;
	        boolean isSignificantlyOlder = timeDelta < -REFERENCE_TIME_DELTA;
	        boolean isNewer = timeDelta > 0;
	
	        // If it's been more than a minute since the current location, use the new location
	        // because the user has likely moved
	        if (isSignificantlyNewer) 
	        {
	            result = true;
	        // If the new location is more than a minute older, it must be worse
	        } 
	        else 
	        if (isSignificantlyOlder) 
	        {
	            result = false;
	        } 
	        else
	        {
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        boolean isSignificantlyLessAccurate = accuracyDelta > REFERENCE_ACCURACY_DELTA;
		
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		
		        // Determine location quality using a combination of timeliness and accuracy
		        result = isMoreAccurate 
	        			? true
	        			: // new location is more accurate
	        			isNewer && !isLessAccurate
	        			? true
	        			: // new location more accurate and not cached
	        			isNewer && !isSignificantlyLessAccurate && isFromSameProvider;   
	        } 
    	}

        return result;
    }
    
    /** Checks whether two providers are the same */
    public static boolean isSameProvider(String provider1, String provider2) 
    {
        // Two null providers count as the same provider.
        if (provider1 == null) 
        {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
