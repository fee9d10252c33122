/*
 * Wraps a user's JSON record: name parts, contact details and photo with matching setters, plus
 * the nested session that holds the access token. Derived getters build display strings from these
 * parts: the full name, the full phone number and the authorization string. Every read that throws
 * is printed and falls back to 0 or an empty string; every failed write is printed and otherwise
 * ignored.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONException;

public class User extends BaseModel {
    public User() {
    }

    public User(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Reads "name", the first name; userName joins it with lName.
     */
    public String fName() {
        String retValue = "";
        try {
            retValue = getString("name");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setFName(String value) {
        try {
            put("name", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String mName() {
        String retValue = "";
        try {
            retValue = getString("middle_name");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setMName(String value) {
        try {
            put("middle_name", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String lName() {
        String retValue = "";
        try {
            retValue = getString("lastname");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setLName(String value) {
        try {
            put("lastname", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String sLName() {
        String retValue = "";
        try {
            retValue = getString("second_lastname");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setSLName(String value) {
        try {
            put("second_lastname", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String email() {
        String retValue = "";
        try {
            retValue = getString("email");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setEmail(String value) {
        try {
            put("email", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local number only; the country code is stored apart under country_phone_code and joined
     * in fullPhoneNumber.
     */
    public String phoneNumber() {
        String retValue = "";
        try {
            retValue = getString("cellphone");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setPhoneNumber(String value) {
        try {
            put("cellphone", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed read gives 0, which fullPhoneNumber would then print as "+0".
     */
    public int phoneCode() {
        int retValue = 0;
        try {
            retValue = getInt("country_phone_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void setPhoneCode(int value) {
        try {
            put("country_phone_code", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an empty number suppresses the result; code 34 and number "600111222" give "+34
     * 600111222".
     */
    public String fullPhoneNumber() {
        if (phoneNumber().isEmpty()) {
            return "";
        }
        return "+" + phoneCode() + " " + phoneNumber();
    }

    public String photo() {
        String retValue = "";
        try {
            retValue = getString("photo");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Middle name and second last name are left out. Trim drops the space when one part is empty,
     * so "Ana" with no lastname gives "Ana".
     */
    public String userName() {
        return (fName() + " " + lName()).trim();
    }

    /**
     * Reads key inside the nested "session" object; if either read throws, it returns an empty
     * string.
     */
    private String session(String key) {
        String retValue = "";
        try {
            retValue = getJSONObject("session").getString(key);
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Returns the access token alone; fullToken prefixes it with the token type.
     */
    public String token() {
        return session("access_token");
    }

    public String tokenType() {
        return session("token_type");
    }

    /**
     * Joins type and token with one space and does not trim, so with no session it returns a
     * single space rather than an empty string.
     */
    public String fullToken() {
        return tokenType() + " " + token();
    }

    /**
     * The address setters have no getters in this class; they only write keys into the record.
     */
    public void setAddress(String value) {
        try {
            put("address", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAddressNotes(String value) {
        try {
            put("address_notes", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setInternalNumber(String value) {
        try {
            put("internal_number", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
