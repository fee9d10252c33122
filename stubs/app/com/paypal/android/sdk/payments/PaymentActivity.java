// Stand-in for the PayPal SDK (billing, not to be had here): its payment screen answers cancelled
// unless a test has set a confirmation itself.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYPAL_CONFIGURATION = PayPalService.EXTRA_PAYPAL_CONFIGURATION;
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER + 1;

    private static String s_paymentId = null;

    /** Set by a test only: the next payments are approved with this payment id. */
    public static void approveWith(String paymentId) {
        s_paymentId = paymentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once without any payment screen, unlike the PayPal SDK, where the buyer
        // signs in and approves; approval comes only from approveWith.
        if (getIntent().getParcelableExtra(EXTRA_PAYMENT) == null
                || getIntent().getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION) == null) {
            setResult(RESULT_EXTRAS_INVALID);
        } else if (s_paymentId == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(s_paymentId)));
        }
        finish();
    }
}
