/*
 * Stand-in for the Facebook SDK's LoginResult (not the real SDK): what a successful login hands to
 * its callback; the app reads the token from AccessToken, not from here.
 */
package com.facebook.login;

/**
 * Empty, unlike the SDK's LoginResult, which carries the access token and the granted and declined
 * permissions.
 */
public final class LoginResult {
}
