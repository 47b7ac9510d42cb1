/*
 * Lazily created singleton that returns the device's last known location when the GPS provider is
 * enabled, and null otherwise. getLocation asks LocationManager for the best enabled provider with
 * coarse accuracy and no altitude or bearing, then reads that provider's cached fix. It never
 * requests new updates, so the result can be null or old.
 */
package velbeto.fandine.helpers;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper
{
    private static LocationHelper instance;
    private static String TAG = null;

    boolean visibility = true;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static LocationHelper getInstance()
    {
        if (instance == null)
        {
            instance = new LocationHelper();
        }
        return instance;
    }


    public boolean checkLocation(Activity activity)
    {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private LocationManager getLocationManager(Activity activity)
    {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation(Activity activity)
    {
        Location result = null;
        final LocationManager mlocManager = getLocationManager(activity);
        boolean gpsEnabled = checkLocation(activity);
        if (gpsEnabled)
        {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(false);

            criteria.setCostAllowed(true);

            // Passing true limits the choice to enabled providers; getBestProvider returns null
            // when none matches.
            String provider = mlocManager.getBestProvider(criteria, true);
            result = mlocManager.getLastKnownLocation(provider);
            if (result == null)
            {
                result = null;
            }
        }
        return result;
    }

}
