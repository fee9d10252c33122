/*
 * Robolectric tests that walk the sign-in, Facebook, password reset, registration, offline and
 * shared-link flows through the real activities against the test server. Each step clicks or types
 * into a screen and then takes the activity it started with next(...). The assertions read the
 * outcome from AppInfo, Session, toasts, dialogs and the server. Config flags are static and
 * shared by all tests, so a test that changes them puts them back in a finally block.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalrivel.ordering.constants.Config;

import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.ui.forgot.ForgotPasswordActivity;
import com.dalrivel.ordering.ui.internet.InternetConnectionActivity;
import com.dalrivel.ordering.ui.login.LoginActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.ui.signup.RegisterActivity;
import com.dalrivel.ordering.ui.signup.SignupActivity;
import com.dalrivel.ordering.ui.address.AddressActivity;
import com.dalrivel.ordering.ui.splash.SplashActivity;
import com.dalrivel.ordering.utils.Session;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // The login is judged by the app's stored state rather than by the screen: a logged-in
        // flag, the user's first name and a non-empty token.
        assertTrue(AppInfo.getInstance().isLogined());
        assertEquals("Ana", AppInfo.getInstance().user().fName());
        assertTrue(AppInfo.getInstance().token().length() > 0);
        // The password itself must not end up in the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("password"));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        // Empty fields are caught before any request, and the e-mail is asked for first.
        assertEquals(string(R.string.msg_enter_email), toast());
        type(login, R.id.txt_email, "ana@example.com");
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_login);
        // The refusal only arrives after the request completes, so the toast is polled rather than
        // read at once.
        TestServer.waitFor(() -> "The e-mail or the password is wrong".equals(toast()));
        assertTrue(!AppInfo.getInstance().isLogined());
    }

    @Test
    public void facebookLogsInAKnownUserAndSendsANewOneToRegistration() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_facebook);
        assertTrue(!AppInfo.getInstance().isLogined());

        // A token the server knows logs its user straight in and opens the main screen.
        LoginManager.signIn("fb-token-ana", new JSONObject());
        login = start(LoginActivity.class);
        click(login, R.id.btn_facebook);
        next(login, MainActivity.class);
        assertTrue(AppInfo.getInstance().isLogined());

        // A token the server does not know, sent with a profile, moves the sign-up screen on to
        // registration with the profile's first name filled in.
        LoginManager.signIn("fb-token-new", new JSONObject().put("email", "newcomer@example.com")
                .put("first_name", "Nia").put("middle_name", "").put("last_name", "New"));
        SignupActivity signup = start(SignupActivity.class);
        click(signup, R.id.btn_facebook);
        RegisterActivity register = next(signup, RegisterActivity.class);
        assertEquals("Nia", ((android.widget.EditText) register.findViewById(R.id.txt_first_name)).getText().toString());
        // Clears the Facebook session so later tests start without one.
        LoginManager.signIn(null, null);
    }

    @Test
    public void forgottenPasswordSendsTheRequest() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_forgot);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        click(forgot, R.id.btn_send_request);
        assertEquals(string(R.string.msg_enter_email), toast());
        type(forgot, R.id.txt_email, "ana@example.com");
        click(forgot, R.id.btn_send_request);
        assertEquals(string(R.string.lbl_successfully_sent), dialogText(R.id.lbl_message));
    }

    @Test
    public void registerWithTheEmailForm() throws Exception {
        StartActivity startScreen = start(StartActivity.class);
        click(startScreen, R.id.btn_signup);
        SignupActivity signup = next(startScreen, SignupActivity.class);
        click(signup, R.id.btn_email);
        RegisterActivity register = next(signup, RegisterActivity.class);
        type(register, R.id.txt_first_name, "Bo");
        type(register, R.id.txt_surname, "Berg");
        type(register, R.id.txt_email, "ana@example.com");
        type(register, R.id.txt_password, "pw123");
        click(register, R.id.btn_register);
        // The server's refusal of a taken e-mail is shown in the dialog; trim() drops whitespace
        // around the message.
        assertEquals("The e-mail ana@example.com has already been taken", dialogText(R.id.lbl_message).trim());

        type(register, R.id.txt_email, "bo@example.com");
        click(register, R.id.btn_register);
        // A new account lands on the address screen, already logged in.
        next(register, AddressActivity.class);
        assertTrue(AppInfo.getInstance().isLogined());
        assertEquals("Bo", AppInfo.getInstance().user().fName());
        // Logging in again with the registered password shows it was stored on the server.
        logIn("bo@example.com", "pw123");
    }

    @Test
    public void mismatchedPasswordsAreRefusedWhenTheConfirmationIsOn() throws Exception {
        // A static flag changed here affects every later test, so the finally block restores
        // confirmation off and password on.
        com.dalrivel.ordering.constants.Config.IS_ENABLE_CONFIRM_PASSWORD = true;
        try {
            RegisterActivity register = start(RegisterActivity.class);
            type(register, R.id.txt_email, "cy@example.com");
            type(register, R.id.txt_password, "one");
            type(register, R.id.txt_c_password, "two");
            click(register, R.id.btn_register);
            assertEquals(string(R.string.msg_dont_match_password), toast());

            // With the password off, the hidden confirmation is not asked for.
            com.dalrivel.ordering.constants.Config.IS_ENABLE_PASSWORD = false;
            register = start(RegisterActivity.class);
            type(register, R.id.txt_email, "cy@example.com");
            click(register, R.id.btn_register);
            // No confirmation check runs here, so the request goes out and the server's message
            // about the missing password shows in the dialog.
            assertEquals("The e-mail and the password are required", dialogText(R.id.lbl_message).trim());
        } finally {
            com.dalrivel.ordering.constants.Config.IS_ENABLE_CONFIRM_PASSWORD = false;
            com.dalrivel.ordering.constants.Config.IS_ENABLE_PASSWORD = true;
        }
    }

    @Test
    public void offlineScreenOpensWhenTheNetworkGoesAndClosesWhenItIsBack() throws Exception {
        MainActivity main = mainScreen();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clearing the active network is not noticed on its own; the app reacts to the
        // connectivity broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        InternetConnectionActivity offline = next(main, InternetConnectionActivity.class);
        click(offline, R.id.btn_retry);
        assertTrue(!offline.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued broadcast on the main looper before the retry, so the app sees the
        // network as back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(offline, R.id.btn_retry);
        assertTrue(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second loss opens the offline screen again, so the receiver stays registered after the
        // first round.
        next(main, InternetConnectionActivity.class);
    }

    @Test
    public void sharedProductLinkOpensTheProduct() throws Exception {
        logIn("ana@example.com", "secret1");
        addAddress("Central Park West, New York, NY, USA", 40.7794, -73.9691);
        // Checks only the host of the built share link; the path and query are tested by opening
        // it below.
        assertEquals("deeplink.foodapp.example", Uri.parse(Url.getProductShareLink(1, 105)).getHost());
        // The link goes through whichever activity resolves it, ends on the main screen, and from
        // there opens the product screen for product 105.
        MainActivity main = next(openLink(Url.getProductShareLink(1, 105)), MainActivity.class);
        next(main, ProductActivity.class);
        assertEquals("Tiramisu", Session.getInstance().product().getName());

        // A product the business no longer has opens nothing, and the link is not followed again.
        Activity splash = openLink(Url.getProductShareLink(1, 9999));
        next(splash, MainActivity.class);
        // Once handled, the stored deep-link business id is reset to 0, which keeps the link from
        // being followed again. The reset happens asynchronously, so it is polled.
        TestServer.waitFor(() -> Session.getInstance().deepBusinessId() == 0);
    }

    /** Opens a link as Android does: the activity that the manifest lets answer it starts with it. */
    private Activity openLink(String url) throws Exception {
        // BROWSABLE is added as a browser would add it. Intent filters for links must declare that
        // category, so without it resolveActivity would not match them.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo answer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // The resolved class name is loaded reflectively and started with the same intent, so the
        // activity sees the link data.
        Activity opened = start(Class.forName(answer.activityInfo.name).asSubclass(Activity.class), link);
        // Moves the main looper's clock on by three seconds, so delayed work posted by the opened
        // activity runs before the caller looks for the next screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return opened;
    }

    @Test
    public void theSplashStartsTheAppDespiteABadLinkAndNotAfterBack() throws Exception {
        logIn("ana@example.com", "secret1");
        // A business id that is not a number and an empty product id still end on the main screen.
        next(openLink(Config.DEEPLINK_BASE + "&business_id=x&product_id="), MainActivity.class);

        // A splash that is built and then left (paused, stopped, destroyed) before its delay is
        // over.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The real sleep gives background threads time to finish; the idle after it runs anything
        // they posted to the main looper.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the permission request, which has no component, was started.
        for (Intent started = shadowOf(left.get()).getNextStartedActivity(); started != null; started = shadowOf(left.get()).getNextStartedActivity())
            assertNull(started.getComponent());
    }
}
