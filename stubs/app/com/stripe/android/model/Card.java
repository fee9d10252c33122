// Stand-in for the Stripe SDK (billing, not to be had here): createToken answers an error unless a
// test has called Stripe.setSucceeds(true) itself; then it answers with a token made from the card.
package com.stripe.android.model;

public class Card {
    public final String number;
    public final Integer expMonth;
    public final Integer expYear;
    public final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
