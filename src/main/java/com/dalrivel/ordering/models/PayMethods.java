/*
 * Wraps a record whose nested "paymethod" object carries the id, name and gateway. Each accessor
 * re-reads that object and falls back to 0, "" or false when the object or the field can't be
 * read. The gateway text is lowercased before comparison, so isStripe, isPaypalExpress and
 * isOpenPay match regardless of case in the data.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;

import org.json.JSONException;

public class PayMethods extends BaseModel {

    public PayMethods(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public int paymethodId() {
        int retValue = 0;
        try {
            retValue = getJSONObject("paymethod").getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public String name() {
        String retValue = "";
        try {
            retValue = getJSONObject("paymethod").getString("name");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Lowercased before Utils.checkNullString, so a present gateway comes back in the same
     * lowercase form the is-methods compare against.
     */
    public String gateway() {
        String retValue = "";
        try {
            retValue = getJSONObject("paymethod").getString("gateway").toLowerCase();
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Exact match after lowercasing, so "Stripe" counts but "stripe_connect" does not.
     * isPaypalExpress and isOpenPay follow the same rule.
     */
    public boolean isStripe() {
        boolean retValue = false;
        try {
            String gateway = getJSONObject("paymethod").getString("gateway").toLowerCase();
            if (gateway.equals("stripe")) {
                retValue = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isPaypalExpress() {
        boolean retValue = false;
        try {
            String gateway = getJSONObject("paymethod").getString("gateway").toLowerCase();
            if (gateway.equals("paypal_express")) {
                retValue = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public boolean isOpenPay() {
        boolean retValue = false;
        try {
            String gateway = getJSONObject("paymethod").getString("gateway").toLowerCase();
            if (gateway.equals("openpay")) {
                retValue = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

}
