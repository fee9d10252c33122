// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {
    /**
     * Logs nothing, unlike the SDK.
     */
    public static void activateApp(Activity activity) {
    }
}
