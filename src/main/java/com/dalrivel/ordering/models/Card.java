/*
 * Wraps a saved payment card parsed from JSON and reads its id, last four digits, brand and
 * enabled flag, returning an empty string or false when a key is missing.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;

import org.json.JSONException;

public class Card extends BaseModel {
    public static String VISA = "Visa";

    public Card() {
    }

    public Card(String data) throws JSONException {
        super(data);
    }

    public String cardId() {
        try {
            return getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads last4 and passes it through Utils.checkNullString; a missing key gives the empty
     * initial value.
     */
    public String last() {
        String str = "";
        try {
            str = getString("last4");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    public String brand() {
        String str = "";
        try {
            str = getString("brand");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Overrides the parent's isEnable by reading the enabled key; a missing key makes the card
     * read as disabled.
     */
    @Override
    public boolean isEnable() {
        try {
            return getBoolean("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
