/*
 * Stand-in for the Facebook SDK's CallbackManager (not the real SDK): holds the login callback
 * registered with it. The stand-in LoginManager reports logins to that callback directly, so
 * onActivityResult has nothing to deliver.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new Holder();
        }
    }

    /** The manager's state; the stand-in LoginManager fills it in registerCallback. */
    final class Holder implements CallbackManager {

        public FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Always false, where the SDK returns true for a login result it handles; no login
            // here passes through activity results.
            return false;
        }
    }
}
