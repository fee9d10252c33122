// Stand-in for the Stripe SDK (billing, not to be had here): createToken answers an error unless a
// test has called Stripe.setSucceeds(true) itself; then it answers with a token made from the card.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
