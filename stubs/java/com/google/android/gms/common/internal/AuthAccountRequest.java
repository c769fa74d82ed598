// Stand-in for Google Play services' AuthAccountRequest: the fields its parcel creator reads and writes.
package com.google.android.gms.common.internal;

import android.os.IBinder;

import com.google.android.gms.common.api.Scope;

public class AuthAccountRequest {

    public final int a;
    public final IBinder b;
    public final Scope[] c;
    public final Integer d;
    public final Integer e;

    public AuthAccountRequest(int a, IBinder b, Scope[] c, Integer d, Integer e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
