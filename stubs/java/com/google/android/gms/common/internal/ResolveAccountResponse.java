// Stand-in for Google Play services' ResolveAccountResponse: the fields its parcel creator reads and writes.
package com.google.android.gms.common.internal;

import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;

/**
 * Not Parcelable here, unlike the Play services class.
 */
public class ResolveAccountResponse {

    public final int a;
    public final IBinder b;
    public final ConnectionResult c;
    public final boolean d;
    public final boolean e;

    public ResolveAccountResponse(int a, IBinder b, ConnectionResult c, boolean d, boolean e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
