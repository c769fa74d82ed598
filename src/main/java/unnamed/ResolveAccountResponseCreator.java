/*
 * Serializes ResolveAccountResponse to a SafeParcel and back. Fields 1 to 5 hold the version, a
 * binder, a ConnectionResult and two booleans. createFromParcel rebuilds the response from
 * whichever tagged fields it finds.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
  public static void write(ResolveAccountResponse resolveAccountResponse, Parcel dest, int flags) {
    // The start position returned here closes the object in finishObjectHeader after field 5.
    int parcelStart = SafeParcelWriter.beginObjectHeader(dest, 20293);
    SafeParcelWriter.writeInt(dest, 1, resolveAccountResponse.a);
    SafeParcelWriter.writeIBinder(dest, 2, resolveAccountResponse.b);
    SafeParcelWriter.writeParcelable(dest, 3, resolveAccountResponse.c, flags);
    SafeParcelWriter.writeBoolean(dest, 4, resolveAccountResponse.d);
    SafeParcelWriter.writeBoolean(dest, 5, resolveAccountResponse.e);
    SafeParcelWriter.finishObjectHeader(dest, parcelStart);
  }

  @Override
  public final Object[] newArray(final int size)
  {
  	return new ResolveAccountResponse[size];
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Missing fields leave null for the binder and result, false for both flags, and 0 for the
    // version.
    ConnectionResult connectionResult = null;
    IBinder iBinder = null;
    boolean bool2 = false;
    boolean bool1 = false;
    int versionCode = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int fieldHeader = parcel.readInt();
      // Field 4 fills bool1 and field 5 fills bool2, matching the order d then e that write uses;
      // the declarations above list them the other way round.
      switch (0xFFFF & fieldHeader) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 2:
          iBinder = SafeParcelReader.readIBinder(parcel, fieldHeader);
          break;
        case 3:
          connectionResult = SafeParcelReader.createParcelable(parcel, fieldHeader, ConnectionResult.CREATOR);
          break;
        case 4:
          bool1 = SafeParcelReader.readBoolean(parcel, fieldHeader);
          break;
        case 5:
          bool2 = SafeParcelReader.readBoolean(parcel, fieldHeader);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, fieldHeader);
          break;
      }
    }
    // Stopping beyond end signals that the fields overran the object's declared length.
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }
    // Passing bool1 before bool2 keeps the flags in their written order.
    return new ResolveAccountResponse(versionCode, iBinder, connectionResult, bool1, bool2);
  }
}
