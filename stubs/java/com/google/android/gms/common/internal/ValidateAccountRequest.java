// Stand-in for Google Play services' ValidateAccountRequest: the fields its parcel creator reads and writes.
package com.google.android.gms.common.internal;

import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.Scope;

/**
 * Not Parcelable here, unlike the Play services class.
 */
public class ValidateAccountRequest {

    public final int a;
    public final int b;
    public final IBinder c;
    public final Scope[] d;
    public final Bundle e;
    public final String f;

    public ValidateAccountRequest(int a, int b, IBinder c, Scope[] d, Bundle e, String f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
