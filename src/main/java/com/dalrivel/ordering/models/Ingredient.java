/*
 * Wraps an ingredient's JSON record and exposes its checked flag.
 */
package com.dalrivel.ordering.models;

import org.json.JSONException;

public class Ingredient extends BaseModel {
    public Ingredient(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Returns false when the flag has never been set.
     */
    public boolean isChecked() {
        boolean retValue = false;
        try {
            // Any JSONException from this read, not only an unset flag, ends in the catch and
            // reports false.
            retValue = getBoolean("isChecked");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
