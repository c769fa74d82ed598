// Stand-in for Google Play services' SafeParcel reader (readable names): every object reads as empty.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message);
        }
    }

    /** Returns the end position of the object, which here is where it starts. */
    public static int a(Parcel parcel) {
        return parcel.dataPosition();
    }

    public static int validateObjectHeader(Parcel parcel) {
        return a(parcel);
    }

    public static void b(Parcel parcel, int header) {
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        b(parcel, header);
    }

    public static boolean c(Parcel parcel, int header) {
        return false;
    }

    public static int d(Parcel parcel, int header) {
        return 0;
    }

    public static int readInt(Parcel parcel, int header) {
        return d(parcel, header);
    }

    public static Integer e(Parcel parcel, int header) {
        return null;
    }

    public static String k(Parcel parcel, int header) {
        return null;
    }

    public static IBinder l(Parcel parcel, int header) {
        return null;
    }

    public static Bundle m(Parcel parcel, int header) {
        return null;
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return m(parcel, header);
    }

    public static <T extends Parcelable> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }

    public static <T> T[] b(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }
}
