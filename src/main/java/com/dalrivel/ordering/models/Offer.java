/*
 * Wraps an offer's JSON record: its date range, its minimum and usage limit, and a rate whose kind
 * is given by rateType. Every getter prints a failed read and returns 0 or an empty string.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONException;

public class Offer extends BaseModel {
    /**
     * These are the values rateType may return; a failed read gives 0, which matches neither.
     */
    public static int PERCENT = 1;
    public static int PRICE = 2;

    public Offer(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public String startDate() {
        // The dates come back as stored text; nothing here parses or compares them.
        String retValue = "";
        try {
            retValue = getString("start");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public String endDate() {
        String retValue = "";
        try {
            retValue = getString("end");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public double minimum() {
        double retValue = 0;
        try {
            retValue = getDouble("minimum");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public int limit() {
        int retValue = 0;
        try {
            retValue = getInt("limit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Offer.PERCENT or Offer.PRICE.
     */
    public int rateType() {
        int retValue = 0;
        try {
            retValue = getInt("rate_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public double rate() {
        // The number read is the same whatever rateType says; callers check rateType to tell how
        // to apply it.
        double retValue = 0;
        try {
            retValue = getDouble("rate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
