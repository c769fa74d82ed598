// Stand-in for Google Play services' OAuth scope (common.api.Scope): a Parcelable with no content.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Scope implements Parcelable {

    /**
     * Null and nothing is written, so a scope does not survive parcelling here.
     */
    public static final Parcelable.Creator<Scope> CREATOR = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
