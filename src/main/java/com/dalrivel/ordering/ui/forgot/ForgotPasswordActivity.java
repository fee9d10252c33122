/*
 * Lets a user request a password reset by email. The email field is trimmed and must not be empty.
 * The request goes to UserHelper while a progress indicator shows, and the reply either opens a
 * confirmation dialog or shows the error text as a toast. Leaving through the action bar's left
 * button opens LoginActivity instead of returning to the previous screen.
 */
package com.dalrivel.ordering.ui.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.ui.login.LoginActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.AlertDialog;
import com.dalrivel.ordering.widget.ClickButton;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    ActionBar actionBar;
    EditText txtEmail;
    ClickButton btnSendRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_forgot_password);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        // Only the left button has an effect; the right button's handler does nothing.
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
        btnSendRequest = findViewById(R.id.btn_send_request);
        btnSendRequest.setOnClickListener(this);
    }

    private void onClickBtnBack() {
        // A new LoginActivity is started and this one finished, so the login screen appears
        // whichever screen opened this one.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_request){
            onClickBtnSendRequest();
        }
    }

    private void onClickBtnSendRequest() {
        String email = txtEmail.getText().toString().trim();
        // The check runs after the trim, so input of only spaces also counts as empty and no
        // request is sent.
        if (email.equals("")){
            Utils.showToast(R.string.msg_enter_email);
            return;
        }

        Utils.showProgress(this);
        // Both callbacks dismiss the progress indicator first, so it never stays on screen
        // whichever way the request ends; after success the screen stays open behind the dialog.
        UserHelper.getInstance().forgotPassword(email, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();
                showAlert();
            }

            @Override
            public void onFailed(String err) {
                Utils.dismissProgress();
                Utils.showToast(err);
            }
        });
    }

    private void showAlert() {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.setTitle(R.string.lbl_ordering_co);
        alertDialog.setMessage(R.string.lbl_successfully_sent);
        alertDialog.show();
    }
}
