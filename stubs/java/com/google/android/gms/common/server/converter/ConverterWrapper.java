// Stand-in for Google Play services' ConverterWrapper: holds a field's converter, parcelled by
// unnamed.ConverterWrapperCreator.
package com.google.android.gms.common.server.converter;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ConverterWrapperCreator;

public class ConverterWrapper implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ConverterWrapper> CREATOR = new ConverterWrapperCreator();

    public final int a;
    public final StringToIntConverter b;

    public ConverterWrapper(int a, StringToIntConverter b) {
        this.a = a;
        this.b = b;
    }

    public static ConverterWrapper a(StringToIntConverter converter) {
        return new ConverterWrapper(1, converter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ConverterWrapperCreator.write(this, dest, flags);
    }
}
