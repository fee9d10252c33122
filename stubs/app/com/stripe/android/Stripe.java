// Stand-in for the Stripe SDK (billing, not to be had here): createToken answers an error unless a
// test has called succeedWith(...) itself; then it answers with a token made from the card.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {
    private static String s_tokenPrefix = null;

    public Stripe(Context context, String publishableKey) {
    }

    /** Set by a test only: later cards are tokenised as prefix + their last four digits. */
    public static void succeedWith(String tokenPrefix) {
        s_tokenPrefix = tokenPrefix;
    }

    public void createToken(Card card, TokenCallback callback) {
        if (s_tokenPrefix == null) {
            callback.onError(new Exception("Stripe is not available"));
            return;
        }
        String number = card.number.replace(" ", "");
        callback.onSuccess(new Token(s_tokenPrefix + number.substring(Math.max(0, number.length() - 4))));
    }
}
