/*
 * Wraps a saved or searched address as its JSON object, with getters and setters over keys such as
 * "address", "address_name", "sub_address", "address_notes", "internal_number", "tag" and
 * "default". String getters pass the value through Utils.checkNullString, and a missing key gives
 * an empty string or false. The derived texts combine the internal number with the address or the
 * notes for display and delivery. mapData gives the position under latitude and longitude keys.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo extends BaseModel {
    public static String HOME = "home";
    public static String BUILDING = "building";
    public static String FAVORITE = "favorite";
    public static String OTHER = "other";

    /**
     * An empty address, to be filled through the setters.
     */
    public AddressInfo() {
    }

    public AddressInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * A place found by a search: its whole address, its name and the rest of its address.
     */
    public AddressInfo(String address, String addressName, String subAddress) {
        // Only these three keys are set, so id, location and the other keys stay missing and their
        // getters give 0 or empty values.
        setAddress(address);
        setAddressName(addressName);
        setSubAddress(subAddress);
    }

    public String address() {
        String retValue = "";
        try {
            // A missing key throws JSONException, which is logged and leaves the empty string.
            retValue = getString("address");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setAddress(String value) {
        try {
            // As with JSONObject.put, a null value removes the key, so address() then gives an
            // empty string.
            put("address", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String addressName() {
        String retValue = "";
        try {
            retValue = getString("address_name");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setAddressName(String value) {
        try {
            put("address_name", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String subAddress() {
        String retValue = "";
        try {
            retValue = getString("sub_address");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setSubAddress(String value) {
        try {
            put("sub_address", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String addressNotes() {
        String retValue = "";
        try {
            retValue = getString("address_notes");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setAddressNotes(String value) {
        try {
            put("address_notes", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String internalNumber() {
        String retValue = "";
        try {
            retValue = getString("internal_number");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setInternalNumber(String value) {
        try {
            put("internal_number", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole "location" object, so BaseModel's lat() and lng() read these values back.
     */
    public void setLatLng(double lat, double lng) {
        JSONObject location = new JSONObject();
        try {
            location.put("lat", lat);
            // put throws here only for NaN or infinite numbers; the location is still set with
            // whatever keys were added.
            location.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setLocation(location);
    }

    public String tag() {
        String retValue = "";
        try {
            retValue = getString("tag");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isDefault() {
        boolean retValue = false;
        try {
            // A missing or non-boolean "default" counts as not default.
            retValue = getBoolean("default");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The address with its internal number, as the address list shows it.
     */
    public String fullAddress() {
        // Address "12 Main St" with internal number "4B" gives "12 Main St, 4B"; an empty number
        // gives the address alone.
        if (internalNumber().isEmpty()) {
            return address();
        }
        return address() + ", " + internalNumber();
    }

    /**
     * The notes for the driver: the internal number, then the address notes.
     */
    public String deliveryNote() {
        // Number "4B" with notes "ring twice" gives "4B, ring twice"; when one is empty only the
        // other is returned, and both empty give an empty string.
        if (internalNumber().isEmpty()) {
            return addressNotes();
        }
        if (addressNotes().isEmpty()) {
            return internalNumber();
        }
        return internalNumber() + ", " + addressNotes();
    }

    public String deliverToDoor(String businessName) {
        // Uses the address without the internal number.
        return "Deliver to the door: " + businessName + " order for " + address();
    }

    public JSONObject mapData() {
        JSONObject retValue = new JSONObject();
        try {
            // These keys differ from the stored "lat" and "lng"; a missing location gives 0 for
            // both.
            retValue.put("latitude", lat());
            retValue.put("longitude", lng());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
