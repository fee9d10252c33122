/*
 * Offers the entry choice to a user who is past the tutorial but not logged in: each button opens
 * the login or signup screen and closes this one. A separate login routine posts the email and
 * password held by AppInfo through UserHelper and, on success, moves on to the map screen.
 */
package com.dalrivel.ordering.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Key;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.ui.address.MapActivity;
import com.dalrivel.ordering.ui.login.LoginActivity;
import com.dalrivel.ordering.ui.signup.SignupActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;

public class StartActivity extends AppCompatActivity {
    ClickButton btn_login;

    ClickButton btn_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the layout's strings inflate in the
        // chosen language.
        AppInfo.getInstance().changeLanguage(this);

        setContentView(R.layout.activity_start);

        LangUtils.getInstance().setActivity(this);

        btn_login = findViewById(R.id.btn_login);
        btn_signup = findViewById(R.id.btn_signup);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnLogin();
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnSignup();
            }
        });
    }

    /**
     * Finishing here means Back from the login screen leaves the app rather than returning to this
     * choice; signup below does the same.
     */
    private void onClickBtnLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void onClickBtnSignup() {
        startActivity(new Intent(this, SignupActivity.class));
        finish();
    }

    /**
     * The progress dialog is dismissed on both outcomes; on failure the user stays on this screen
     * with the server's message shown as a toast.
     */
    private void login() {
        RequestParams params = new RequestParams();
        params.put(Key.EMAIL, AppInfo.getInstance().email());
        params.put(Key.PASSWORD, AppInfo.getInstance().password());
        Utils.showProgress(this);
        UserHelper.getInstance().login(params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                goLocation();
            }

            @Override
            public void onFailed(String message) {
                Utils.dismissProgress();
                Utils.showToast(message);
            }
        });
    }

    private void goLocation() {
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }
}
