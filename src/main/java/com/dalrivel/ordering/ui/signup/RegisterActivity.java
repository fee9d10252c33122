/*
 * Collects a new user's sign-up details, shows only the fields that Config enables, and sends them
 * to the server through UserHelper. onCreate wires the views, prefills names and e-mail from the
 * Session singleton, and hides disabled label and input pairs. On register, onClickBtnRegister
 * normalises the phone number and checks the e-mail and password fields. It then stores the e-mail
 * and an ADD action in Session and posts the params. Success saves AppInfo and moves on to
 * AddressActivity, while failure shows an alert; the back button picks its target from the page
 * Session recorded as previous.
 */
package com.dalrivel.ordering.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.ui.address.AddressActivity;
import com.dalrivel.ordering.ui.login.LoginActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.PhoneNumberUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.AlertDialog;
import com.dalrivel.ordering.widget.ClickButton;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    ActionBar actionBar;

    TextView    lblFirstName, lblSecondName, lblSurname, lblSecondSurname, lblEmail, lblPassword, lblConfirmPassword, lblPhone;
    EditText    txtFirstName, txtMiddleName, txtSurname, txtSecondSurname, txtEmail, txtPassword, txtCPassword, txtPhone;
    ClickButton btnLogin, btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language change has been
        // applied.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_register);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnBack();
            }

            @Override
            public void onClickedButtonRight() {
            }
        });

        lblFirstName = findViewById(R.id.lbl_first_name);
        lblSecondName = findViewById(R.id.lbl_second_name);
        lblSurname = findViewById(R.id.lbl_surname);
        lblSecondSurname = findViewById(R.id.lbl_second_surname);
        lblEmail = findViewById(R.id.lbl_email);
        lblPassword = findViewById(R.id.lbl_password);
        lblConfirmPassword = findViewById(R.id.lbl_confirm_password);
        lblPhone = findViewById(R.id.lbl_phone);
        txtFirstName = findViewById(R.id.txt_first_name);
        txtMiddleName = findViewById(R.id.txt_second_name);
        txtSurname = findViewById(R.id.txt_surname);
        txtSecondSurname = findViewById(R.id.txt_second_surname);
        txtEmail = findViewById(R.id.txt_email);
        txtPassword = findViewById(R.id.txt_password);
        txtCPassword = findViewById(R.id.txt_c_password);
        txtPhone = findViewById(R.id.txt_phone);
        // A Facebook sign-up hands its profile on through Session.
        txtFirstName.setText(Session.getInstance().firstName());
        txtMiddleName.setText(Session.getInstance().middleName());
        txtSurname.setText(Session.getInstance().lastName());
        txtEmail.setText(Session.getInstance().email());

        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // Forces the typed e-mail address to lower case
        InputFilter lowerCase = new InputFilter.AllCaps() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return String.valueOf(source).toLowerCase();
            }
        };

        // Setting this one-element array replaces any filters the layout declared for the e-mail
        // field.
        txtEmail.setFilters(new InputFilter[]{lowerCase});

        // Each disabled field hides both its label and its input with GONE, so the layout closes
        // the gap. Hidden inputs are still read at registration and send whatever text they hold,
        // such as a Session prefill.
        if (!Config.IS_ENABLE_NAME) {
            lblFirstName.setVisibility(View.GONE);
            txtFirstName.setVisibility(View.GONE);
        }
        if (!Config.IS_ENABLE_MIDDLE_NAME) {
            lblSecondName.setVisibility(View.GONE);
            txtMiddleName.setVisibility(View.GONE);
        }
        if (!Config.IS_ENABLE_LAST_NAME) {
            lblSurname.setVisibility(View.GONE);
            txtSurname.setVisibility(View.GONE);
        }
        if (!Config.IS_ENABLE_SECOND_LAST_NAME) {
            lblSecondSurname.setVisibility(View.GONE);
            txtSecondSurname.setVisibility(View.GONE);
        }
        if (!Config.IS_ENABLE_EMAIL) {
            lblEmail.setVisibility(View.GONE);
            txtEmail.setVisibility(View.GONE);
        }
        // Turning the password off also hides the confirm pair, and the confirm check at
        // registration likewise needs both flags.
        if (!Config.IS_ENABLE_PASSWORD) {
            lblPassword.setVisibility(View.GONE);
            txtPassword.setVisibility(View.GONE);
            lblConfirmPassword.setVisibility(View.GONE);
            txtCPassword.setVisibility(View.GONE);
        }
        if (!Config.IS_ENABLE_CONFIRM_PASSWORD) {
            lblConfirmPassword.setVisibility(View.GONE);
            txtCPassword.setVisibility(View.GONE);
        }
        if (!Config.IS_ENABLE_MOBILE_PHONE) {
            lblPhone.setVisibility(View.GONE);
            txtPhone.setVisibility(View.GONE);
        }

    }

    /**
     * The previous page stored in Session picks where back leads: LOGIN returns to LoginActivity
     * and SIGNUP to SignupActivity. Calling finish keeps this screen off the back stack.
     */
    private void onClickBtnBack() {
        Intent intent = null;
        intent = Session.getInstance().prevPage() == Consts.Page.LOGIN ? new Intent(this, LoginActivity.class) : intent;
        intent = Session.getInstance().prevPage() == Consts.Page.SIGNUP ? new Intent(this, SignupActivity.class) : intent;
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            onClickBtnLogin();
        } else if (v.getId() == R.id.btn_register) {
            onClickBtnRegister();
        }
    }

    private void onClickBtnLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * All eight inputs are read whatever their visibility.
     */
    private void onClickBtnRegister() {
        String fname = txtFirstName.getText().toString();
        String mname = txtMiddleName.getText().toString();
        String lname = txtSurname.getText().toString();
        String mlname = txtSecondSurname.getText().toString();
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();
        String c_password = txtCPassword.getText().toString();
        String phone = txtPhone.getText().toString();

        // Holds the country calling code as decimal digits. It stays empty when the phone is
        // empty, has no "+", or fails to parse.
        String code = "";

        if (!phone.isEmpty()) {
            // Turns the international "00" prefix into "+": "0034612345678" becomes
            // "+34612345678". The field is rewritten so the user sees the normalised form.
            if (phone.startsWith("00")) {
                phone = phone.replaceFirst("00", "+");
                txtPhone.setText(phone);
            }
            if (phone.contains("+")) {
                try {
                    // Appending the int converts the parsed country code to its digits, so a
                    // parsed 34 gives "34".
                    code += PhoneNumberUtils.getInstance().parsePhoneNumber(phone).getCountryCode();
                } catch (NumberParseException e) {
                    // country code stays empty
                }
            }

        }

        // strip the "+<country code>" prefix from the number
        if (phone.indexOf("+") == 0) {
            // With "+34612345678" and code "34", substring(3) leaves "612345678". If parsing
            // failed, code is empty and only the "+" is removed. A "+" anywhere but the first
            // position is left in place and sent as typed.
            phone = phone.substring(code.length() + 1);
        }

        // Checks run after phone normalisation in the order e-mail, password, confirm. The first
        // failure shows a toast and returns. Names and phone are not checked here.
        if (Config.IS_ENABLE_EMAIL) {
            if (email.equals("")) {
                Utils.showToast(R.string.msg_enter_email);
                return;
            }
        }

        if (Config.IS_ENABLE_PASSWORD) {
            if (password.equals("")) {
                Utils.showToast(R.string.msg_enter_password);
                return;
            }
        }

        // The confirm field is compared only when both password flags are on; an empty confirm is
        // reported before a mismatch.
        if (Config.IS_ENABLE_PASSWORD && Config.IS_ENABLE_CONFIRM_PASSWORD) {
            if (c_password.equals("")) {
                Utils.showToast(R.string.msg_enter_confirm_password);
                return;
            } else if (!c_password.equals(password)) {
                Utils.showToast(R.string.msg_dont_match_password);
                return;
            }
        }

        {
            // These Session values are written before the request, so they are already set if the
            // register call fails.
            Session.getInstance().setEmail(email);
            Session.getInstance().setActionType(Consts.ActionType.ADD);
            Session.getInstance().settedAddress(false);

            // Keys are the server's field names. The country code and the stripped local number go
            // as separate fields.
            RequestParams params = new RequestParams();

            params.put("name", fname);
            params.put("middle_name", mname);
            params.put("lastname", lname);
            params.put("second_lastname", mlname);
            params.put("country_phone_code", code);
            params.put("cellphone", phone);
            params.put("email", email);
            params.put("password", password);

            // The progress indicator shown here is dismissed in both callbacks before any further
            // step.
            Utils.showProgress(this);
            UserHelper.getInstance().register(params, new BaseListener() {
                @Override
                public void onSuccess() {
                    Utils.dismissProgress();
                    // AppInfo is saved before navigating, so the state it holds is stored before
                    // AddressActivity starts.
                    AppInfo.getInstance().save();
                    goAddressActivity();
                }

                @Override
                public void onFailed(String msg) {
                    Utils.dismissProgress();
                    showAlert(msg);
                }
            });
        }
    }

    /**
     * finish removes the registration form from the back stack once the account exists.
     */
    private void goAddressActivity() {
        Intent intent = new Intent(this, AddressActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the failure message from UserHelper in the app's own dialog widget; the form keeps its
     * contents for another try.
     */
    private void showAlert(String msg) {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

}
