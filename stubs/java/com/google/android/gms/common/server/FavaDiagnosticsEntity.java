// Stand-in for Google Play services' FavaDiagnosticsEntity: the fields its parcel creator reads and writes.
package com.google.android.gms.common.server;

/**
 * Not Parcelable here, unlike the Play services class.
 */
public class FavaDiagnosticsEntity {

    public final int a;
    public final String b;
    public final int c;

    public FavaDiagnosticsEntity(int a, String b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
