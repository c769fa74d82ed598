// Stand-in for Google Play services' SignInButtonConfig: the fields of the sign-in button, parcelled by
// unnamed.SignInButtonConfigCreator.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import unnamed.SignInButtonConfigCreator;

public class SignInButtonConfig implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<SignInButtonConfig> CREATOR = new SignInButtonConfigCreator();

    public final int a;
    public final int b;
    public final int c;
    public final Scope[] d;

    public SignInButtonConfig(int a, int b, int c, Scope[] d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SignInButtonConfigCreator.write(this, dest, flags);
    }
}
