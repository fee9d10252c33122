/*
 * Wraps one suboption's JSON. price() feeds Order.price's extras sum, and isChecked() reads the
 * flag that Product's check methods write, falling back to 0 or false when a read throws.
 */
package com.dalrivel.ordering.models;

import org.json.JSONException;

public class SubOption extends BaseModel {

    public SubOption(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public double price() {
        double retValue = 0;
        try {
            retValue = getDouble("price");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isChecked() {
        boolean retValue = false;
        try {
            retValue = getBoolean("isChecked");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

}
