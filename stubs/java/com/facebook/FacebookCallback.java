/*
 * Stand-in for the Facebook SDK's FacebookCallback (not the real SDK): the outcome of a login.
 */
package com.facebook;

public interface FacebookCallback<R> {

    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
