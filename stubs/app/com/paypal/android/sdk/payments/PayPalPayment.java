// Stand-in for the PayPal SDK (billing, not to be had here): its payment screen answers cancelled
// unless a test has set a confirmation itself.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    final String amount;
    final String currency;
    final String description;
    final String intent;

    /**
     * This stub keeps the amount only as its plain decimal string and checks nothing; the SDK's
     * PayPalPayment can also say whether it is processable.
     */
    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this(amount.toPlainString(), currency, description, intent);
    }

    private PayPalPayment(String amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(description);
        dest.writeString(intent);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        public PayPalPayment createFromParcel(Parcel in) {
            return new PayPalPayment(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
