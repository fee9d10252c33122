/*
 * Wraps a payment method's JSON and overrides BaseModel's isEnable to report the "enabled" flag,
 * which is false when that read throws.
 */
package com.dalrivel.ordering.models;

import org.json.JSONException;

public class PayMethod extends BaseModel {

    public PayMethod(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public boolean isEnable() {
        boolean retValue = false;
        try {
            retValue = getBoolean("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
