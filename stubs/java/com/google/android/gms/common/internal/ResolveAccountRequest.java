// Stand-in for Google Play services' ResolveAccountRequest: the fields its parcel creator reads and writes.
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Not Parcelable here, unlike the Play services class.
 */
public class ResolveAccountRequest {

    public final int a;
    public final Account b;
    public final int c;
    public final GoogleSignInAccount d;

    public ResolveAccountRequest(int a, Account b, int c, GoogleSignInAccount d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
