/*
 * Stand-in for the Facebook SDK's LoginManager (not the real SDK): no Facebook app or web page; the
 * login is decided by FacebookStandIn (its account and next outcome) and reported, posted to the
 * main looper, to the callback registered last.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;

import java.util.Collection;

public final class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof CallbackManager.Holder) {
            ((CallbackManager.Holder) callbackManager).callback = callback;
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity is ignored and no login screen opens; with no callback registered, the
        // token is still set but nobody is told.
        FacebookStandIn.logIn(permissions, callback);
    }

    public void logOut() {
        FacebookStandIn.logOut();
    }
}
