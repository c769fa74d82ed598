// Stand-in for Google Play services' SafeParcelResponse: a parcelled response body with its field
// dictionary, parcelled by unnamed.SafeParcelResponseCreator.
package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SafeParcelResponseCreator;

public class SafeParcelResponse implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<SafeParcelResponse> CREATOR = new SafeParcelResponseCreator();

    public final int a;
    /** 0 when there is no dictionary to write, 1 when there is one. */
    public final int b;
    public final FieldMappingDictionary c;
    private final Parcel content;

    public SafeParcelResponse(int a, Parcel content, FieldMappingDictionary c) {
        this.a = a;
        this.content = content;
        this.c = c;
        this.b = c == null ? 0 : 1;
    }

    public Parcel c() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SafeParcelResponseCreator.write(this, dest, flags);
    }
}
