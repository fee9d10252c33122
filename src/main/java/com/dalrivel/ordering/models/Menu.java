/*
 * Wraps a menu's JSON record; it adds nothing to the base model.
 */
package com.dalrivel.ordering.models;

import org.json.JSONException;

public class Menu extends BaseModel {
    public Menu(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
