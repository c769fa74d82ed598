/*
 * Reacts to an instance ID token refresh by registering for push messages again, with the
 * registrar's stored callback.
 */
package com.google.android.gms.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import unnamed.PushRegistrar;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public final void onTokenRefresh() {
        PushRegistrar.register(this, PushRegistrar.getCallback());
    }
}
