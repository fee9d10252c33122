/*
 * Base for the app's models. Each extends org.json's JSONObject, so a model can be sent back or
 * put into a JSON array as it is. It holds typed getters for the keys several models share: id,
 * name, enabled and the nested location. Subclasses add their own getters in the same fallback
 * style.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model is the JSON object the server sent for it. Getters print a JSONException and return an
 * empty value instead of throwing.
 */
public class BaseModel extends JSONObject {
    public BaseModel() {
    }

    public BaseModel(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public int getId() {
        // A missing id gives 0, which cannot be told apart from a real id of 0.
        int retValue = 0;
        try {
            // getInt also accepts a numeric string or a double, which it truncates.
            retValue = getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setId(int id) {
        try {
            put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        String retValue = "";
        try {
            retValue = getString("name");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isEnable() {
        boolean retValue = false;
        try {
            retValue = getBoolean("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The "location" {lat, lng} that addresses, users and customers carry; empty when missing.
     */
    public JSONObject location() {
        // When the key is present, the stored object itself is returned and changes to it change
        // the model; when it is missing, changes go to this throwaway object.
        JSONObject retValue = new JSONObject();
        try {
            retValue = getJSONObject("location");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setLocation(JSONObject location) {
        try {
            put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double lat() {
        // optDouble also reads numeric strings; anything else gives 0, which looks the same as a
        // real 0 coordinate.
        return location().optDouble("lat", 0);
    }

    public double lng() {
        return location().optDouble("lng", 0);
    }
}
