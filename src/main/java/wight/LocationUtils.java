/*
 * Keeps one process-wide holder of the device's last position. getInstance builds it once, and
 * building it at once tries to read a cached fix and subscribe to updates. getLocation does
 * nothing without a location service or either location permission, and it picks GPS before
 * network among the enabled providers. showLocation retries that subscription whenever listening
 * is false, so a permission granted later takes effect on the next call.
 * removeLocationUpdatesListener unsubscribes and clears the flag, and the next showLocation
 * subscribes again.
 */
package wight;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.List;

/** The device position from Android's LocationManager, kept up to date while listening. */
public class LocationUtils {
    /**
     * Created on first use inside the synchronized getInstance, so two threads cannot build two
     * holders.
     */
    private static LocationUtils instance;
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Null until a cached fix or a listener callback supplies one; getLocation only overwrites it
     * with a non-null cached fix.
     */
    private Location location;
    /**
     * Set only after requestLocationUpdates returned without SecurityException; it decides both
     * the retry in showLocation and whether removeUpdates is called.
     */
    private boolean listening;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            location = l;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtils(Context context) {
        // The application context keeps the long-lived singleton from holding whichever Activity
        // first asked for it.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    private void getLocation() {
        // Fine or coarse permission is enough; with neither, or with no location service, the
        // method returns early and listening stays false.
        if (locationManager == null
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Only enabled providers are listed. If neither GPS nor network is among them, the method
        // returns without subscribing.
        List<String> providers = locationManager.getProviders(true);
        String provider;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            return;
        }
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                location = last;
            }
            // Asks for updates at most every 2000 ms and only after a move of 10 m or more,
            // delivered to the listener that replaces location.
            locationManager.requestLocationUpdates(provider, 2000, 10, listener);
            listening = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** The last known position, or null when none is known (no permission or provider). */
    public Location showLocation() {
        if (!listening) {
            getLocation();
        }
        return location;
    }

    public void removeLocationUpdatesListener() {
        // Guarded so that removeUpdates is called only for a listener that was really registered.
        if (listening) {
            locationManager.removeUpdates(listener);
            listening = false;
        }
    }
}
