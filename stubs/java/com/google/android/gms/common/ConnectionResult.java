// Stand-in for Google Play services' connection result (common.ConnectionResult): a Parcelable with no content.
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionResult implements Parcelable {

    /**
     * Null, so this result cannot be read back from a parcel, unlike the real class.
     */
    public static final Parcelable.Creator<ConnectionResult> CREATOR = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
