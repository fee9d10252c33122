package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrivel.ordering.ui.login.LoginActivity;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.utils.AppInfo;

import org.junit.Test;

public class AccessTest extends AppTest {
    @Test
    public void logInWithEmailAndPassword() throws Exception {
        StartActivity startScreen = start(StartActivity.class);
        click(startScreen, R.id.btn_login);
        LoginActivity login = next(startScreen, LoginActivity.class);
        type(login, R.id.txt_email, "ana@example.com");
        type(login, R.id.txt_password, "secret1");
        click(login, R.id.btn_login);
        next(login, MainActivity.class);
        assertTrue(AppInfo.getInstance().isLogined());
        assertEquals("Ana", AppInfo.getInstance().user().fName());
        assertTrue(AppInfo.getInstance().token().length() > 0);
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(string(R.string.msg_enter_email), toast());
        type(login, R.id.txt_email, "ana@example.com");
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_login);
        TestServer.waitFor(() -> "The e-mail or the password is wrong".equals(toast()));
        assertTrue(!AppInfo.getInstance().isLogined());
    }
}
