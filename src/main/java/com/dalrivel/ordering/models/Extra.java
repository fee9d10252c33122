/*
 * Wraps an extra's JSON record; it adds nothing to the base model.
 */
package com.dalrivel.ordering.models;

import org.json.JSONException;

public class Extra extends BaseModel {
    public Extra(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
