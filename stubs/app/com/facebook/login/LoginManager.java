// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager s_instance;
    private static AccessToken s_signedIn = null;
    private FacebookCallback<LoginResult> m_callback;

    public static LoginManager getInstance() {
        if (s_instance == null)
            s_instance = new LoginManager();
        return s_instance;
    }

    /** Set by a test only: the user that the next logins sign in as. */
    public static void signIn(String token, JSONObject profile) {
        s_signedIn = new AccessToken(token, profile);
    }

    /**
     * Keeps only the latest callback and ignores the manager argument.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        m_callback = callback;
    }

    /**
     * Calls back at once and ignores the permissions; the SDK first opens its login screen.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (s_signedIn == null) {
            m_callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(s_signedIn);
        m_callback.onSuccess(new LoginResult(s_signedIn));
    }
}
