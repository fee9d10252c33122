/*
 * Wraps a customer's JSON record and reads its address, which comes back as an empty string when
 * the read throws.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONException;

public class Customer extends BaseModel {
    public Customer(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public String fullAddress() {
        String retValue = "";
        try {
            // Read failures are printed, not rethrown.
            retValue = getString("address");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
