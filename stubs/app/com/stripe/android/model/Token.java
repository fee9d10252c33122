// Stand-in for the Stripe SDK (billing, not to be had here): createToken answers an error unless a
// test has called Stripe.setSucceeds(true) itself; then it answers with a token made from the card.
package com.stripe.android.model;

public class Token {
    private final String m_id;

    public Token(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
