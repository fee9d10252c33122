/*
 * Entry screen for sign-up, offering e-mail registration, Facebook sign-in and a link to login.
 * The Facebook button starts a LoginManager read-permission login, whose result comes back through
 * onActivityResult to callbackManager and then to the registered callback. The callback sends the
 * token to UserHelper.authWithFacebook; if AppInfo still holds no app token afterwards, a Graph
 * "me" request loads the profile into Session and opens RegisterActivity, otherwise MainActivity
 * opens. Both ways into RegisterActivity record SIGNUP as the previous page so that its back
 * button returns here.
 */
package com.dalrivel.ordering.ui.signup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.ui.login.LoginActivity;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {
    ActionBar actionBar;
    LinearLayout  btnEmail, btnFacebook;
    ClickButton btnLogin;

    CallbackManager callbackManager;
    /**
     * Kept from the Facebook success callback so that getAccountInfo can reuse its access token
     * after the server round trip.
     */
    LoginResult m_loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInfo.getInstance().changeLanguage(this);

        setContentView(R.layout.activity_signup);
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

        btnEmail = findViewById(R.id.btn_email);
        btnFacebook = findViewById(R.id.btn_facebook);
        btnLogin = findViewById(R.id.btn_login);

        btnEmail.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        // SDK setup and callback registration happen only when Facebook login is enabled.
        // Otherwise the button is hidden, so the Facebook path cannot start.
        if (Config.IS_ENABLE_FACEBOOK_LOGIN) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);

            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Stored before authWithFacebook because its success handler reads
                            // m_loginResult.
                            m_loginResult = loginResult;
                            String token = m_loginResult.getAccessToken().getToken();

                            authWithFacebook(token);
                        }

                        // Cancel and error do nothing, leaving the user on this screen.
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });
        } else {
            btnFacebook.setVisibility(View.GONE);
        }
    }

    /**
     * System back behaves like the action bar's left button and goes to StartActivity.
     */
    @Override
    public void onBackPressed() {
        onClickBtnBack();
    }

    private void onClickBtnBack() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_email) {
            onClickBtnEmail();
        } else if (v.getId() == R.id.btn_facebook) {
            onClickBtnFacebook();
        } else if (v.getId() == R.id.btn_login) {
            onClickBtnLogin();
        }
    }

    private void onClickBtnEmail() {
        // Recording SIGNUP lets RegisterActivity's back button return to this screen.
        Session.getInstance().setPrevPage(Consts.Page.SIGNUP);
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickBtnFacebook() {
        // The returned token is not used; the login below runs either way.
        AccessToken.getCurrentAccessToken();
        // Requesting "email" alongside "public_profile" is what lets the Graph request read the
        // e-mail field.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void onClickBtnLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager must receive the activity result for the Facebook callback to fire. It
        // is created only when Facebook login is enabled.
        callbackManager.onActivityResult(requestCode, resultCode, data); super.onActivityResult(requestCode, resultCode, data);
    }

    private void getAccountInfo(LoginResult loginResult) {
        // newMeRequest asks the Graph API for the signed-in user's profile with the given token,
        // and onCompleted runs once executeAsync finishes.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Empty defaults remain for any field that is not read below.
                        String email = "";
                        String fname = "";
                        String mname = "";
                        String lname = "";
                        try {
                            Log.i("Response",response.toString());
                            // getString throws on an absent key, so read order matters. If
                            // middle_name is missing, e-mail, first and last names are kept and
                            // only the middle name stays empty; a missing e-mail leaves all four
                            // empty.
                            email = response.getJSONObject().getString("email");
                            fname = response.getJSONObject().getString("first_name");
                            lname = response.getJSONObject().getString("last_name");
                            mname = response.getJSONObject().getString("middle_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Session carries these values to RegisterActivity, which prefills its
                        // inputs from them.
                        Session.getInstance().setFirstName(fname);
                        Session.getInstance().setMiddleName(mname);
                        Session.getInstance().setLastName(lname);
                        Session.getInstance().setEmail(email);

                        // Registration opens even when the profile fields could not be read.
                        goRegister();
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph response to these profile fields.
        parameters.putString("fields", "id,name,email,first_name, middle_name," +
                        "last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The progress indicator is dismissed in both callbacks before branching or reporting.
     */
    private void authWithFacebook(String token) {
        Utils.showProgress(this);

        UserHelper.getInstance().authWithFacebook(token, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();

                // no app token yet: fetch the Facebook profile and continue with registration
                if (AppInfo.getInstance().token().equals(""))
                {
                    getAccountInfo(m_loginResult);
                }
                else
                    goMain();
            }

            @Override
            public void onFailed(String error) {
                Utils.dismissProgress();

                // Shows the failure text from UserHelper as a toast; the user stays on this
                // screen.
                Utils.showToast(error);
            }
        });
    }

    /**
     * Same hand-off as the e-mail button, reached after a Facebook profile lookup.
     */
    private void goRegister() {
        Session.getInstance().setPrevPage(Consts.Page.SIGNUP);
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * finish removes the sign-up screen so back from MainActivity does not return here.
     */
    private void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
