// Stand-in for the Facebook SDK (sign-in, not to be had here): nobody is signed in unless a test
// calls LoginManager.signIn itself; then logins get that token and the profile.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
