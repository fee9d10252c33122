// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Does nothing here, unlike the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
