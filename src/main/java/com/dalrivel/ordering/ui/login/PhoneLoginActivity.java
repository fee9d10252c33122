/*
 * Shows the phone login layout and registers itself with LangUtils; it has no input handling of
 * its own.
 */
package com.dalrivel.ordering.ui.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.utils.LangUtils;

public class PhoneLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        LangUtils.getInstance().setActivity(this);
    }
}
