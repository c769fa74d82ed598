// Stand-in for Google Play services' StringToIntConverter: a String-to-int map, parcelled by
// unnamed.StringToIntConverterCreator as a list of entries.
package com.google.android.gms.common.server.converter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringToIntConverterCreator;
import unnamed.StringToIntConverterEntryCreator;

public class StringToIntConverter implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<StringToIntConverter> CREATOR = new StringToIntConverterCreator();

    public final int a;
    /**
     * Only the String-to-int map is kept here. The Play services converter also keeps an
     * int-to-String map for converting back.
     */
    public final Map<String, Integer> b = new HashMap<String, Integer>();

    public StringToIntConverter(int a, ArrayList<Entry> entries) {
        this.a = a;
        if (entries != null) {
            for (Entry entry : entries) {
                b.put(entry.b, entry.c);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        StringToIntConverterCreator.write(this, dest);
    }

    public static class Entry implements Parcelable {

        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<Entry> CREATOR = new StringToIntConverterEntryCreator();

        public final int a;
        public final String b;
        public final int c;

        public Entry(String b, int c) {
            this(1, b, c);
        }

        public Entry(int a, String b, int c) {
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
            StringToIntConverterEntryCreator.write(this, dest);
        }
    }
}
