/*
 * Reads one day's opening and closing times, all four getters sharing one nested lookup.
 */
package com.dalrivel.ordering.models;

import org.json.JSONException;

/**
 * One day of a business schedule: {enabled, open: {hour, minute}, close: {hour, minute}}.
 */
public class OpenTime extends BaseModel {
    public OpenTime(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Reads field inside the object under key; if either read throws, the catch returns 0. With
     * only {"open":{"hour":9,"minute":30}} stored, openHour is 9, openMinutes 30 and closeHour 0.
     */
    private int time(String key, String field) {
        int retValue = 0;
        try {
            retValue = getJSONObject(key).getInt(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public int openHour() {
        return time("open", "hour");
    }

    public int openMinutes() {
        return time("open", "minute");
    }

    public int closeHour() {
        return time("close", "hour");
    }

    public int closeMinute() {
        return time("close", "minute");
    }
}
