/*
 * Provides the writing calls of the field-by-field parcel format, but none of them writes
 * anything. beginObjectHeader only returns the parcel's current data position, and
 * finishObjectHeader receives it and does nothing. A sequence of begin, field writes and finish
 * therefore leaves the parcel's data and position exactly as they were.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writer side of the parcel creators' field format. Nothing in the app parcels these objects, so
 * the fields are not written; the header start is the parcel's current position.
 */
final class SafeParcelWriter {

    private SafeParcelWriter() {
    }

    static int beginObjectHeader(Parcel parcel, int id) {
        // The id argument does not affect the result; two calls with no writes between them return
        // the same position.
        return parcel.dataPosition();
    }

    static void finishObjectHeader(Parcel parcel, int start) {
    }

    static void writeInt(Parcel parcel, int id, int value) {
    }

    static void writeBoolean(Parcel parcel, int id, boolean value) {
    }

    static void writeIntegerObject(Parcel parcel, int id, Integer value) {
    }

    static void writeString(Parcel parcel, int id, String value) {
    }

    static void writeIBinder(Parcel parcel, int id, IBinder value) {
    }

    static void writeBundle(Parcel parcel, int id, Bundle value) {
    }

    static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
    }

    static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] values, int flags) {
    }

    static void writeList(Parcel parcel, int id, List<?> values) {
    }
}
