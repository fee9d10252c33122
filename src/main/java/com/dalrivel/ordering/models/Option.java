/*
 * Wraps an option's JSON record: its sub-options, its min and max counts, and whether it depends
 * on another sub-option given by respectId. Reads that fail are printed and give false, 0, an
 * empty string or an empty list.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import java.util.ArrayList;
import java.util.List;

public class Option extends BaseModel {
    public Option(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public List<SubOption> subOptions() {
        // A new list is built on every call, so changes to it never reach this record.
        List<SubOption> retValue = new ArrayList<>();
        try {
            JSONArray subOptionsJsonArray = getJSONArray("suboptions");
            for (int i = 0; i < subOptionsJsonArray.length(); i++) {
                // Each element is turned back into a string and parsed again into a SubOption. If
                // any element fails, the catch returns those built before it, so the list can be
                // partial.
                retValue.add(new SubOption(subOptionsJsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean conditioned() {
        boolean retValue = false;
        try {
            retValue = getBoolean("conditioned");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The id of the sub-option this option depends on, when conditioned.
     */
    public String respectId() {
        String retValue = "";
        try {
            retValue = getString("respect_to");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public int min() {
        int retValue = 0;
        try {
            retValue = getInt("min");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * As with min, a failed read gives 0, which callers cannot tell from a stored 0.
     */
    public int max() {
        int retValue = 0;
        try {
            retValue = getInt("max");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
