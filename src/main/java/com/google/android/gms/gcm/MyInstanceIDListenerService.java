package com.google.android.gms.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import unnamed.RegistrationIntentService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public final void onTokenRefresh() {
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
