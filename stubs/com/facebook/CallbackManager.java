package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's CallbackManager: hands the login activity's result to the
 * registered login callback. OK makes the returned token (expiry in the extra "expires_at", in
 * milliseconds) current and succeeds, cancelled cancels, any other result is an error.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginCallback == null) return false;
        if (resultCode == Activity.RESULT_OK) {
            AccessToken.setCurrentAccessToken(new AccessToken(new Date(data.getLongExtra("expires_at", 0))));
            loginCallback.onSuccess(new LoginResult());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed, result " + resultCode));
        }
        return true;
    }
}
