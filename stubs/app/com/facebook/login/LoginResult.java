// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken m_token;

    LoginResult(AccessToken token) {
        m_token = token;
    }

    public AccessToken getAccessToken() {
        return m_token;
    }
}
