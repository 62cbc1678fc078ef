/*
 * Keeps two kinds of fix: the providers' last known locations, read on demand, and the latest
 * pushed update, stored in mLocation. The enable and disable calls register and unregister this
 * object with the framework. The release call also drops the listener and the stored update. Every
 * entry point first checks for either location permission.
 */
package com.belnotra.androidhurricanesapp.presenter.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * The device location through the framework LocationManager: the last known fix at any time, and
 * while enabled, updates from the GPS and network providers handed to the LocationUpdateListener.
 * Without a location permission there is no fix and no update.
 */
public class CustomLocationManager implements LocationListener {

    private static final String LOG_TAG = "CustomLocationManager";
    private static final long MIN_UPDATE_TIME = 30000L; // 30 seconds, in milliseconds
    private static final float MIN_UPDATE_DISTANCE = 100f; // in meters
    /**
     * Only these two are registered for updates in enable; getLocation still reads last known
     * fixes from any enabled provider.
     */
    private static final String[] UPDATE_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    private Context mContext;
    private LocationManager mLocationManager;
    private LocationUpdateListener mLocationUpdateListener;
    /**
     * Latest update from onLocationChanged; it is the starting candidate in getLocation and is
     * cleared by release.
     */
    private Location mLocation;
    /**
     * Stops enable from registering twice and stops disable from removing updates when none were
     * requested.
     */
    private boolean mEnabled = false;

    public CustomLocationManager(Context context) {
        // The application context is kept so that holding this object does not keep an Activity
        // alive.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationUpdateListener(LocationUpdateListener locationUpdateListener) {
        mLocationUpdateListener = locationUpdateListener;
    }

    /**
     * The newest of the providers' last known fixes and the last update received, or null.
     */
    public Location getLocation() {
        // Even a stored update is hidden once permission has been revoked.
        if (!isPermissionGranted()) {
            return null;
        }
        Location newest = mLocation;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Only a strictly newer fix replaces the current one. For example, with a stored fix
            // at time 1500, GPS at 1000 and network at 2000, network wins; on a tie the earlier
            // candidate stays.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        Log.v(LOG_TAG, "getLocation : " + newest);
        return newest;
    }

    public void enable() {
        // Without permission mEnabled stays false, so a later call can still start updates once
        // permission is granted.
        if (mEnabled || !isPermissionGranted()) {
            return;
        }
        for (String provider : UPDATE_PROVIDERS) {
            // Providers absent from the device are skipped. Disabled but present ones are still
            // registered.
            if (mLocationManager.getAllProviders().contains(provider)) {
                // Callbacks arrive on the main thread, whichever thread called enable.
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE,
                        this, Looper.getMainLooper());
            }
        }
        // Set even when neither provider exists, so no later call will retry registration.
        mEnabled = true;
        Log.v(LOG_TAG, "enable : location updates started");
    }

    public void disable() {
        if (!mEnabled) {
            return;
        }
        // One call unregisters this listener from every provider.
        mLocationManager.removeUpdates(this);
        mEnabled = false;
        Log.v(LOG_TAG, "disable : location updates stopped");
    }

    public void release() {
        // After release, getLocation still answers from last known fixes, but updates reach no one
        // until a listener is set again.
        disable();
        mLocationUpdateListener = null;
        mLocation = null;
    }

    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before notifying, so a listener that calls getLocation already sees this fix.
        mLocation = location;
        if (mLocationUpdateListener != null) {
            mLocationUpdateListener.onLocationUpdate(location);
        }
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
}
