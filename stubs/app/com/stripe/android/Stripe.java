// Stand-in for the Stripe SDK (billing, not to be had here): createToken answers an error unless a
// test has called setSucceeds(true) itself; then it answers with a token made from the card,
// "tok_<brand>_<last four digits>", which the replacement server turns into a card.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    private static boolean s_succeeds = false;

    public Stripe(Context context, String publishableKey) {
    }

    /** Set by a test only. */
    public static void setSucceeds(boolean succeeds) {
        s_succeeds = succeeds;
    }

    /**
     * Calls back at once, with no request to Stripe; the SDK creates the token in the background.
     */
    public void createToken(Card card, TokenCallback callback) {
        if (!s_succeeds) {
            callback.onError(new Exception("Stripe is not available"));
            return;
        }
        String number = card.number.replace(" ", "");
        String brand = number.startsWith("4") ? "visa" : "card";
        callback.onSuccess(new Token("tok_" + brand + "_" + number.substring(Math.max(0, number.length() - 4))));
    }
}
