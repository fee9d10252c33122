/*
 * Keeps the device's latest position in one shared instance and passes each new fix to registered
 * listeners. Callers check the location permission and then call setup once from an activity.
 * setup seeds the position from the first provider that has a last known fix and subscribes to
 * every enabled provider. After that Android calls onLocationChanged, which replaces the stored
 * position and then notifies the listeners in the order they were added.
 */
package com.dalrivel.ordering.gps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton following the device's position through Android's LocationManager, once the location
 * permission is granted. lat() and lng() are the last known position, 0 until there is one.
 */
public class LocationInfo implements LocationListener {
    private static LocationInfo instance;
    /**
     * Only setup sets this, and nothing clears it.
     */
    private boolean m_isInited = false;
    private Location m_location = null;
    private List<LocationInfoListener> m_listeners = new ArrayList<>();

    public static LocationInfo getInstance() {
        if (instance == null) {
            instance = new LocationInfo();
        }
        return instance;
    }

    public boolean isInited() {
        return m_isInited;
    }

    @SuppressLint("MissingPermission")
    public void setup(Activity activity) {
        LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only providers enabled right now; one turned on later is not
        // subscribed.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            // The first provider in the list with a fix wins, and a position already held is never
            // overwritten here.
            if (last != null && m_location == null) {
                m_location = last;
            }
            // Asks for updates at most every 10000 ms and only after a move of at least 10 m, all
            // delivered to onLocationChanged.
            manager.requestLocationUpdates(provider, 10000, 10, this);
        }
        m_isInited = true;
    }

    public void addListener(LocationInfoListener listener) {
        m_listeners.add(listener);
    }

    public double lat() {
        return m_location == null ? 0 : m_location.getLatitude();
    }

    public double lng() {
        return m_location == null ? 0 : m_location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before listeners run, so a listener that reads lat() or lng() sees the new fix.
        m_location = location;
        for (LocationInfoListener listener : m_listeners) {
            listener.updateLocation(location);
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
