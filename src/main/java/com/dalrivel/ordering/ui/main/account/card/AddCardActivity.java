/*
 * Collects a card number, expiry and CVC, turns them into a Stripe token and registers that token
 * through PaymentHelper. Two text watchers format input as it is typed. One groups card digits in
 * fours. The other builds an MM/yy expiry, padding single-digit months and adding or removing the
 * slash. The add button checks the fields in order, shows a progress dialog, asks Stripe for a
 * token, stores its id in Session and then calls addCard. On success addCard sets Session's
 * added-card flag and leaves the screen.
 */
package com.dalrivel.ordering.ui.main.account.card;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.helper.PaymentHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddCardActivity extends AppCompatActivity implements View.OnClickListener {

    ActionBar      actionBar;
    EditText       txtCardNumber;
    EditText       txtExpireDate;
    EditText       txtCVC;
    ClickButton    btnAdd;
    Stripe         stripe;
    String         stripeApiKey;
    /**
     * Text of the expiry field as left after the last unparseable edit. Comparing against it tells
     * a deleted slash (was "05/", now "05") apart from two freshly typed digits.
     */
    String         mLastInput = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_add_card);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onBackPressed();
            }
            @Override
            public void onClickedButtonRight() { }
        });

        txtCardNumber = findViewById(R.id.txt_card_number);
        txtExpireDate = findViewById(R.id.txt_expire_data);
        txtCVC =        findViewById(R.id.txt_cvc);
        btnAdd =        findViewById(R.id.btn_add);
        stripeApiKey = Session.getInstance().stripeApiKey();
        // With no key this returns before the Stripe client, the add button's listener and both
        // text watchers are set up.
        if (stripeApiKey.equals("")){
            Utils.showToast(R.string.msg_invalid_token);
            return;
        }
        btnAdd.setOnClickListener(this);
        stripe = new Stripe(this, stripeApiKey);
        txtCardNumber.addTextChangedListener(new CreditCardNumberFormattingTextWatcher());

        txtExpireDate.addTextChangedListener(new TextWatcher() {

            // Runs after each edit, including edits this watcher makes itself through setText,
            // which re-enter it before the outer call finishes. A complete MM/yy value parses and
            // is left alone, so only a failed parse reaches the formatting below.
            public void afterTextChanged(final Editable s) {
                String input = s.toString();
                SimpleDateFormat format = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                Calendar expiry = Calendar.getInstance();
                try {
                    expiry.setTime(format.parse(input));
                } catch (ParseException e) {
                    if (!TextUtils.isDigitsOnly(input)) {
                        // A slash typed by the user, e.g. "1/", is left as typed.
                    } else if (s.length() == 2 && !mLastInput.endsWith("/")) {
                        int month = Integer.parseInt(input);
                        if (month <= 12) {
                            txtExpireDate.setText(txtExpireDate.getText().toString() + "/");
                            txtExpireDate.setSelection(txtExpireDate.getText().toString().length());
                        }
                    }
                    else if (s.length() == 2 && mLastInput.endsWith("/")) {
                        int month = Integer.parseInt(input);
                        if(month <=12){
                            txtExpireDate.setText(txtExpireDate.getText().toString().substring(0,1));
                            txtExpireDate.setSelection(txtExpireDate.getText().toString().length());
                        }else{
                            txtExpireDate.setText("");
                            txtExpireDate.setSelection(txtExpireDate.getText().toString().length());
                            Toast.makeText(getApplicationContext(), "Enter a valid month", Toast.LENGTH_LONG).show();
                        }
                    }else if (s.length() == 1) {
                        int month = Integer.parseInt(input);
                        if (month > 1) {
                            txtExpireDate.setText("0"  + txtExpireDate.getText().toString() + "/");
                            txtExpireDate.setSelection(txtExpireDate.getText().toString().length());
                        }
                    }
                    // Recorded only on this failed-parse path, so a fully parsed date leaves the
                    // previous value in place.
                    mLastInput = txtExpireDate.getText().toString();
                    return;
                }
            }
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add){
            onClickBtnAdd();
        }
    }

    private void onClickBtnAdd() {

        String expiryDate = txtExpireDate.getText().toString();
        // For "05/27" this gives month 5 and year 27. Text without a slash leaves both at 0, which
        // the expiry check below reports.
        String[] expireDates = expiryDate.split("/");
        String cardNum =    txtCardNumber.getText().toString();
        String cvc = txtCVC.getText().toString();

        int expMonth = 0;
        int expYear = 0;
        if (expireDates.length > 1){
            expMonth = Integer.parseInt(expireDates[0]);
            expYear = Integer.parseInt(expireDates[1]);
        }

        // Checks run card number, then expiry, then CVC, and only the first failure is shown.
        if (cardNum.equals("")){
            Utils.showToast(R.string.msg_enter_card_number);
            return;
        }
        if (expMonth == 0 || expYear == 0){
            Utils.showToast(R.string.msg_enter_expiry_date);
            return;
        }
        if (cvc.equals("")){
            Utils.showToast(R.string.msg_enter_cvc);
            return;
        }

        // The progress dialog stays up through both network steps. It is dismissed on either
        // failure, while on success the screen closes instead.
        Utils.showProgress(this);
        Card card = new Card(cardNum, expMonth, expYear, cvc);
        stripe.createToken(
                card,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        String token_id = token.getId();
                        // The token id is saved in Session before the server is asked to add the
                        // card.
                        Session.getInstance().setStripeToken(token_id);
                        addCard(token_id);
                    }
                    public void onError(Exception error) {
                        Utils.dismissProgress();
                        Utils.showToast(error.getMessage());
                    }
                }
        );
    }

    private void addCard(String token) {
        PaymentHelper.getInstance().addCard(token, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.showToast(R.string.msg_success);
                // Read and cleared by CardListActivity.onStart, which then refetches the card
                // list.
                Session.getInstance().setAddedCard(true);
                onBackPressed();
            }

            @Override
            public void onFailed(String message) {
                Utils.dismissProgress();
                Utils.showToast(message);
            }
        });
    }

    public class CreditCardNumberFormattingTextWatcher implements TextWatcher {

        /**
         * Set while this watcher inserts spaces. Each insert calls afterTextChanged again, and the
         * flag makes those nested calls return at once.
         */
        private boolean lock;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Formatting stops once the text passes 16 characters, which spaced text reaches
            // during the fourth group: "1234 5678 9012 34" is 17.
            if (lock || s.length() > 16) {
                return;
            }
            lock = true;
            // Spaces belong at 4, 9 and 14 because each inserted space shifts the later digits by
            // one. For example, "12345" becomes "1234 5".
            for (int i = 4; i < s.length(); i += 5) {
                if (s.toString().charAt(i) != ' ') {
                    s.insert(i, " ");
                }
            }
            lock = false;

        }

    }
}
