/*
 * Runs one geocoding request on an AsyncTask worker thread and hands the result to a listener. The
 * request either turns coordinates into an address or turns an address into coordinates.
 * fetchAddress or fetchLocation stores the inputs and request kind in fields, then starts the
 * task; doInBackground reads those fields and branches on the kind. Callbacks run on the worker
 * thread, and a null result means no match or a failed lookup. An AsyncTask runs at most once, so
 * each instance serves a single request.
 */
package com.dalrivel.ordering.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.dalrivel.ordering.models.AddressInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleAddressApi extends AsyncTask {

    public interface GoogleAddressApiListener {
        void onSuccess(AddressInfo addressInfo);
    }
    public interface GoogleLocationListener {
        void onSuccess(LatLng location);
    }

    /**
     * Request kind, ADDRESS or LOCATION, set by the fetch methods and checked in doInBackground.
     */
    int m_type;
    static private int ADDRESS = 101;
    static private int LOCATION = 102;
    private  GoogleAddressApiListener m_listener = null;
    private  GoogleLocationListener m_locationListener = null;
    private Context m_context;
    double m_lat = 0;
    double m_lng = 0;
    String m_address = "";

    public GoogleAddressApi() {}
    /**
     * Stores the inputs only; starting a lookup goes through fetchAddress or fetchLocation, which
     * also set the request kind.
     */
    public GoogleAddressApi(Context context, double lat, double lng, GoogleAddressApiListener listener) {
        m_context = context;
        m_lat = lat;
        m_lng = lng;
        m_listener = listener;
    }

    public void fetchAddress(Context context, double lat, double lng, GoogleAddressApiListener listener) {
        m_type = ADDRESS;
        m_context = context;
        m_lat = lat;
        m_lng = lng;
        m_listener = listener;
        // execute() may be called only once per AsyncTask, so a second fetch on the same object
        // throws.
        execute();
    }

    public void fetchLocation(Context context, String address, GoogleLocationListener listener) {
        m_type = LOCATION;
        m_context = context;
        m_locationListener = listener;
        m_address = address;
        execute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Forward geocoding is delegated to GoogleMapApi, and its null result for no match or an
        // I/O error is passed on unchanged.
        if(m_type == LOCATION) {
            LatLng latLng = GoogleMapApi.getLocationFromAddress(m_context, m_address);
            m_locationListener.onSuccess(latLng);

        } else  if(m_type == ADDRESS) {
            AddressInfo addressInfo = null;

            Geocoder geocoder = new Geocoder(m_context, Locale.getDefault());
            try {
                List<Address> list = geocoder.getFromLocation(
                        m_lat, m_lng, 1);
                // No match reports null to the listener and ends the task.
                if(list.size() == 0) {
                    m_listener.onSuccess(null);
                    return null;
                }

                String address = list.get(0).getAddressLine(0);
                String route   = list.get(0).getThoroughfare();
                String streetNumber = list.get(0).getFeatureName();
                String city    = list.get(0).getLocality();
                String state   = list.get(0).getAdminArea();
                String country = list.get(0).getCountryName();

                // primary puts the street before the number, e.g. route "Main St" and feature name
                // "12" give "Main St 12"; without a route it is the feature name alone.
                String primary = null, secondary = "";
                if(route != null && !route.equals(""))
                    primary = route + " " + streetNumber;
                else
                    primary = streetNumber;

                // Each non-empty part is prefixed with a space, so city "Springfield", state "IL"
                // and country "USA" give " Springfield IL USA", leading space included.
                if(city != null && !city.equals(""))
                    secondary += " " + city;
                if(state != null && !state.equals(""))
                    secondary += " " + state;
                if(country != null && !country.equals(""))
                    secondary += " " + country;

                addressInfo = new AddressInfo(address, primary, secondary);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Also reached after an IOException, when addressInfo is still null.
            m_listener.onSuccess(addressInfo);
        }

        return null;
    }
}
