// Stand-in for Google Play services' signed-in Google account (auth.api.signin.GoogleSignInAccount): a Parcelable with no content.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {

    /**
     * Null, unlike the real class's working creator; writeToParcel below writes nothing.
     */
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
