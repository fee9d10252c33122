/*
 * Wraps a language's JSON record, giving its code and whether it is the default one.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONException;

public class Lang extends BaseModel {
    public Lang(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public String langCode() {
        String retValue = "";
        try {
            // Read failures are printed and leave the empty-string default.
            retValue = getString("code");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isDefault() {
        boolean retValue = false;
        try {
            // A failed read is printed and reports false, the same answer as a stored false.
            retValue = getBoolean("default");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
