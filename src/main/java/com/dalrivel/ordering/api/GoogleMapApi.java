/*
 * Synchronous geocoding helpers built on the platform Geocoder: one turns coordinates into an
 * AddressInfo and the other turns an address string into a LatLng. Both block while the lookup
 * runs, which is why GoogleAddressApi calls the address lookup from its worker thread. Both return
 * null when there is no match or an IOException occurs.
 */
package com.dalrivel.ordering.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.dalrivel.ordering.models.AddressInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapApi {

    /**
     * Only the best match is requested, and unlike GoogleAddressApi the primary text is the
     * feature name alone, with no street name.
     */
    public static AddressInfo getAddressFromLocation(Context context, double lat, double lng) {

        AddressInfo addressInfo = null;

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> list = geocoder.getFromLocation(
                    lat, lng, 1);
            // No match returns null at once, and an IOException also ends in null because
            // addressInfo is never assigned.
            if(list.size() == 0) {
                return null;
            }

            String address = list.get(0).getAddressLine(0);
            String streetNumber = list.get(0).getFeatureName();
            String city    = list.get(0).getLocality();
            String state   = list.get(0).getAdminArea();
            String country = list.get(0).getCountryName();

            String secondary = "";

            // Parts are joined with commas, e.g. "Springfield", "IL" and "USA" give
            // "Springfield, IL, USA".
            if(city != null && !city.equals(""))
                secondary += city;
            // The separator is added only when earlier parts exist, so a missing city gives "IL,
            // USA" with no leading comma.
            if(state != null && !state.equals(""))
                secondary += (secondary.equals("") ? "" : ", ") + state;
            if(country != null && !country.equals(""))
                secondary += (secondary.equals("") ? "" : ", ") + country;

            addressInfo = new AddressInfo(address, streetNumber, secondary);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return addressInfo;
    }


    /**
     * Asks for up to five matches but uses only the first; null comes back when there is none or
     * on an IOException.
     */
    public static LatLng getLocationFromAddress(Context context, String address) {

        Geocoder coder = new Geocoder(context);
        List<Address> addresses;
        LatLng latLng = null;
        try {
            addresses = coder.getFromLocationName(address, 5);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address location = addresses.get(0);
            latLng = new LatLng(location.getLatitude(), location.getLongitude() );


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return latLng;
    }
}
