// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject m_object;

    GraphResponse(JSONObject object) {
        m_object = object;
    }

    public JSONObject getJSONObject() {
        return m_object;
    }
}
