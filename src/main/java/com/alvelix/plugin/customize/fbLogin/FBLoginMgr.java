/*
 * Bridges Facebook login results to the app's event system. onCreate builds a callback manager and
 * registers a login callback with the SDK's LoginManager. The host activity's onActivityResult
 * must be forwarded here so the SDK can deliver results. Success, cancel and error all end in
 * sendLoginResult, which posts a JSON message whose "result" is "true" or "false". isLoggedIn
 * reads the SDK's current access token.
 */
package com.alvelix.plugin.customize.fbLogin;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alvelix.plugin.system.EventSystem;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLoginMgr {
    /**
     * Created lazily by getInstance without locking, so the first call should come from a single
     * thread.
     */
    private static FBLoginMgr instance;
    private CallbackManager callbackManager = null;
    public static FBLoginMgr getInstance() {
        if (instance == null) {
            instance = new FBLoginMgr();
        }
        return instance;
    }

    public void onCreate() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginSuccess();
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported the same way as an error, with "false".
                loginError();
            }

            @Override
            public void onError(FacebookException error) {
                loginError();
            }
        });
    }

    /**
     * Skipped until onCreate has run, because callbackManager starts out null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    public boolean isLoggedIn(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // No token means not logged in, and an expired token also counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    public void getFbUserInfo(){

    }

    private void loginSuccess(){
        sendLoginResult("true");
    }
    private void loginError(){
        sendLoginResult("false");
    }
    /**
     * Builds {"result": ...} and sends it under event id 4352; if the JSON step throws, the stack
     * trace is printed and no event is sent.
     */
    private void sendLoginResult(String result){
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("result", result);
            EventSystem.getInstance().onReceiveEvent(
                    4352, msgJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getFBFriendsInfo(){

    }
}
