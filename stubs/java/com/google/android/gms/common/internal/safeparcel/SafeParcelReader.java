// Stand-in for Google Play services' SafeParcel reader: every object reads as empty.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SafeParcelReader {

    private SafeParcelReader() {
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message);
        }
    }

    /** Returns the end position of the object, which here is where it starts. */
    public static int validateObjectHeader(Parcel parcel) {
        // The Play services reader reads and checks the header and returns the object's end
        // position. This stub reads nothing, and every reader below returns 0, false or null
        // without reading.
        return parcel.dataPosition();
    }

    public static void skipUnknownField(Parcel parcel, int header) {
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return false;
    }

    public static int readInt(Parcel parcel, int header) {
        return 0;
    }

    public static Integer readIntegerObject(Parcel parcel, int header) {
        return null;
    }

    public static String createString(Parcel parcel, int header) {
        return null;
    }

    public static IBinder readIBinder(Parcel parcel, int header) {
        return null;
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return null;
    }

    public static Parcel createParcel(Parcel parcel, int header) {
        return null;
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }

    public static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }

    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }
}
