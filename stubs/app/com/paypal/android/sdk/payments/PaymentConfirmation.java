// Stand-in for the PayPal SDK (billing, not to be had here): its payment screen answers cancelled
// unless a test has set a confirmation itself.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final String m_paymentId;

    public PaymentConfirmation(String paymentId) {
        m_paymentId = paymentId;
    }

    /**
     * Holds only response.id and state "approved"; the SDK's confirmation JSON also has client and
     * response_type.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("response", new JSONObject().put("id", m_paymentId).put("state", "approved"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_paymentId);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
