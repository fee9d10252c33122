/*
 * Signs a user in with email and password or through Facebook, then moves on to the main screen or
 * to registration. Button clicks go through onClick to the email, Facebook or forgot-password
 * handlers. Email login sends the credentials through UserHelper and opens MainActivity on
 * success. The Facebook path starts the SDK login and receives its result through onActivityResult
 * and the registered callback. It then exchanges the token with the server, and when AppInfo still
 * holds an empty token it reads the Graph profile into Session and opens RegisterActivity. Every
 * navigation away from this screen also finishes it.
 */
package com.dalrivel.ordering.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.LayoutManager;
import com.dalrivel.ordering.ui.forgot.ForgotPasswordActivity;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.signup.RegisterActivity;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept from the Facebook success callback so that getAccountInfo can use its access token
     * after the server exchange returns.
     */
    LoginResult m_loginResult;
    ActionBar actionBar;
    EditText txtEmail, txtPassword;
    ClickButton btnLogin, btnForgot;
    LinearLayout btnFacebook;
    /**
     * Created only when Facebook login is enabled; it links the SDK's activity result to the
     * callback registered in onCreate.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so that whatever it sets on the activity is already in
        // place when the layout is inflated.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_login);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        // The left button returns to the start screen; the right button has no action on this
        // screen.
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnBack();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });
        txtEmail = findViewById(R.id.txt_email);
        txtPassword = findViewById(R.id.txt_password);
        btnLogin = findViewById(R.id.btn_login);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnForgot = findViewById(R.id.btn_forgot);
        btnLogin.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnForgot.setOnClickListener(this);

        txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (!text.equals(text.toLowerCase(Locale.ROOT))) {
                    text = text.toLowerCase(Locale.ROOT);
                    txtEmail.setText(text);
                    // setText replaces the content along with its cursor position, so the cursor
                    // is moved to the end and typing continues where it left off.
                    txtEmail.setSelection(txtEmail.getText().length());
                }
            }
        });

        // When Facebook login is off, no SDK setup or callback manager is created and the Facebook
        // button is hidden, so its click handler cannot be reached.
        if(Config.IS_ENABLE_FACEBOOK_LOGIN) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);

            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The token is sent to the server, while the whole result is kept for
                            // a possible profile lookup afterwards.
                            String token = loginResult.getAccessToken().getToken();
                            m_loginResult = loginResult;
                            authWithFacebook(token);
                        }

                        // Cancelling or failing the Facebook login leaves the screen unchanged and
                        // shows no message.
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {

                        }
                    });
        }
        else
            btnFacebook.setVisibility(View.GONE);
    }

    private void initUI() {
        if(LayoutManager.layoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
            txtEmail.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            txtEmail.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);

            txtPassword.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            txtPassword.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_RTL);
        }
        else
        {
            txtEmail.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            txtEmail.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);

            txtPassword.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            txtPassword.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
        }
    }

    private void onClickBtnBack() {
        this.startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, because this one listener serves the login, Facebook and forgot
        // buttons.
        if(view.getId() == R.id.btn_login)
            onClickBtnLogin();
        else if(view.getId() == R.id.btn_facebook)
            onClickBtnFacebook();
        else if(view.getId() == R.id.btn_forgot)
            onClickBtnForgot();
    }

    private void onClickBtnLogin() {
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        // An empty email or password stops here with a toast, before anything is stored or sent.
        // Only the empty string is rejected, so a single space passes the check.
        if(email.equals("")) {
            Utils.showToast(R.string.msg_enter_email);
            return;
        }

        if(password.equals("")) {
            Utils.showToast(R.string.msg_enter_password);
            return;
        }

        // The credentials are stored in AppInfo before the request, so they stay stored even if
        // the login fails.
        AppInfo.getInstance().setEmail(email);
        AppInfo.getInstance().setPassword(password);

        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);

        // Both callbacks dismiss this progress dialog, so it closes whether the login succeeds or
        // fails.
        Utils.showProgress(this);
        UserHelper.getInstance().login(params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                goMain();
            }

            @Override
            public void onFailed(String resp) {
                Utils.dismissProgress();
                Utils.showToast(resp);
            }
        });
    }

    private void onClickBtnFacebook() {
        AccessToken.getCurrentAccessToken();
        // Asks for public profile and email read permission; the outcome comes back through
        // onActivityResult into the registered callback.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void onClickBtnForgot() {
        // Finishing here means leaving the forgot-password screen does not return to this login
        // screen.
        this.startActivity(new Intent(this, ForgotPasswordActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK delivers the Facebook login outcome through this activity result, and it reaches
        // the FacebookCallback only by being forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the Facebook token to the server. On success, an empty app token in AppInfo leads to a
     * Graph profile fetch and registration; any other token goes straight to the main screen. A
     * failure shows the server message.
     */
    private void authWithFacebook(String token) {
        Utils.showProgress(this);
        UserHelper.getInstance().authWithFacebook(token, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                String token = AppInfo.getInstance().token();
                if(token.equals("")) {
                    getAccountInfo(m_loginResult);
                }
                else
                    goMain();
            }

            @Override
            public void onFailed(String resp) {
                Utils.dismissProgress();
                Utils.showToast(resp);
            }
        });
    }

    /**
     * Reads the email and name parts from the Graph "me" request and stores them in Session for
     * RegisterActivity. The fields are read in the order email, first, last, middle, and a
     * JSONException on one skips the rest, which stay empty strings. Session is still filled and
     * registration still opens. For example, a profile with no middle name keeps its email, first
     * and last name and stores an empty middle name.
     */
    private void getAccountInfo(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String firstName = "";
                        String lastName = "";
                        String email = "";
                        String middleName = "";
                        try {
                            Log.i("Response",response.toString());

                            email = response.getJSONObject().getString("email");
                            firstName = response.getJSONObject().getString("first_name");
                            lastName = response.getJSONObject().getString("last_name");
                            middleName = response.getJSONObject().getString("middle_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Session.getInstance().setFirstName(firstName);
                        Session.getInstance().setMiddleName(middleName);
                        Session.getInstance().setLastName(lastName);
                        Session.getInstance().setEmail(email);

                        goRegister();
                    }
                });

        // Graph returns only the fields listed here, so a name part dropped from this list would
        // arrive empty in Session.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,first_name, middle_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void goRegister() {
        // Records LOGIN in Session as the previous page before opening registration.
        Session.getInstance().setPrevPage(Consts.Page.LOGIN);
        this.startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    private void goMain() {
        this.startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
