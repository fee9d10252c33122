// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken s_current = null;

    private final String m_token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        m_token = token;
        this.profile = profile;
    }

    /**
     * Kept only in memory here; the Facebook SDK also persists the current token.
     */
    public static AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }

    public String getToken() {
        return m_token;
    }
}
