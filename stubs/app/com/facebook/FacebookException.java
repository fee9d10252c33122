// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
