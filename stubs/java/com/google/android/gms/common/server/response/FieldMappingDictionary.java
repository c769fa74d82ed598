// Stand-in for Google Play services' FieldMappingDictionary: class name -> field name -> Field, parcelled
// by unnamed.FieldMappingDictionaryCreator as a list of entries.
package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.FieldMapPairCreator;
import unnamed.FieldMappingDictionaryCreator;
import unnamed.FieldMappingEntryCreator;

public class FieldMappingDictionary implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<FieldMappingDictionary> CREATOR = new FieldMappingDictionaryCreator();

    public final int a;
    public final Map<String, Map<String, FastJsonResponse.Field<?, ?>>> b =
            new HashMap<String, Map<String, FastJsonResponse.Field<?, ?>>>();
    public final String c;

    public FieldMappingDictionary(int a, ArrayList<Entry> entries, String c) {
        this.a = a;
        this.c = c;
        if (entries != null) {
            for (Entry entry : entries) {
                Map<String, FastJsonResponse.Field<?, ?>> fields = new HashMap<String, FastJsonResponse.Field<?, ?>>();
                if (entry.c != null) {
                    for (FieldMapPair pair : entry.c) {
                        fields.put(pair.b, pair.c);
                    }
                }
                b.put(entry.b, fields);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        FieldMappingDictionaryCreator.write(this, dest);
    }

    public static class Entry implements Parcelable {

        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Entry> CREATOR = new FieldMappingEntryCreator();

        public final int a;
        public final String b;
        public final ArrayList<FieldMapPair> c;

        public Entry(String b, Map<String, FastJsonResponse.Field<?, ?>> fields) {
            this.a = 1;
            this.b = b;
            this.c = new ArrayList<FieldMapPair>();
            if (fields != null) {
                for (Map.Entry<String, FastJsonResponse.Field<?, ?>> field : fields.entrySet()) {
                    c.add(new FieldMapPair(1, field.getKey(), field.getValue()));
                }
            }
        }

        public Entry(int a, String b, ArrayList<FieldMapPair> c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            FieldMappingEntryCreator.write(this, dest);
        }
    }

    public static class FieldMapPair implements Parcelable {

        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<FieldMapPair> CREATOR = new FieldMapPairCreator();

        public final int a;
        public final String b;
        public final FastJsonResponse.Field<?, ?> c;

        public FieldMapPair(int a, String b, FastJsonResponse.Field<?, ?> c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            FieldMapPairCreator.write(this, dest, flags);
        }
    }
}
