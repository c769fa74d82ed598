// Stand-in for Google Play services' FastJsonResponse: only its Field description, parcelled by
// unnamed.FieldCreator.
package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.converter.ConverterWrapper;
import com.google.android.gms.common.server.converter.StringToIntConverter;

import unnamed.FieldCreator;

public abstract class FastJsonResponse {

    public static class Field<I, O> implements Parcelable {

        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Field> CREATOR = new FieldCreator();

        public final int a;
        public final StringToIntConverter k;
        private final int field2;
        private final boolean field3;
        private final int field4;
        private final boolean field5;
        private final String field6;
        private final int field7;
        private final String field8;

        public Field(int a, int field2, boolean field3, int field4, boolean field5, String field6,
                int field7, String field8, ConverterWrapper converter) {
            this.a = a;
            this.field2 = field2;
            this.field3 = field3;
            this.field4 = field4;
            this.field5 = field5;
            this.field6 = field6;
            this.field7 = field7;
            this.field8 = field8;
            this.k = converter == null ? null : converter.b;
        }

        public int a() {
            return field2;
        }

        public boolean b() {
            return field3;
        }

        public int c() {
            return field4;
        }

        public boolean d() {
            return field5;
        }

        public String e() {
            return field6;
        }

        public int f() {
            return field7;
        }

        public String g() {
            return field8;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            FieldCreator.write(this, dest, flags);
        }
    }
}
