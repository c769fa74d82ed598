// Stand-in for Google Play services' SafeParcel reader (obfuscated names): every object reads as empty.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class zza {

    private zza() {
    }

    public static class zza_2 extends RuntimeException {
        public zza_2(String message, Parcel parcel) {
            super(message);
        }
    }

    /** Returns the end position of the object, which here is where it starts. */
    public static int a(Parcel parcel) {
        return parcel.dataPosition();
    }

    public static void b(Parcel parcel, int header) {
    }

    public static boolean c(Parcel parcel, int header) {
        return false;
    }

    public static int d(Parcel parcel, int header) {
        return 0;
    }

    public static String k(Parcel parcel, int header) {
        return null;
    }

    public static Parcel s(Parcel parcel, int header) {
        return null;
    }

    public static <T extends Parcelable> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }

    public static <T> ArrayList<T> c(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return null;
    }
}
