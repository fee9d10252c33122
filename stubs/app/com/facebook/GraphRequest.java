// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken m_token;
    private final GraphJSONObjectCallback m_callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        m_token = token;
        m_callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Calls back synchronously with the token's stored profile; the SDK requests it
     * asynchronously.
     */
    public void executeAsync() {
        m_callback.onCompleted(m_token.profile, new GraphResponse(m_token.profile));
    }
}
