/*
 * Writes and reads AuthAccountRequest in SafeParcel form. write emits fields 1 to 5 between a
 * header start and finish. createFromParcel reads tagged fields back in any order until the
 * header's end, then builds the request.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AuthAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthAccountRequestCreator implements Parcelable.Creator {

  public static void write(AuthAccountRequest authAccountRequest, Parcel dest, int flags) {
		// The returned start position must be handed to finishObjectHeader once every field is
		// written.
		int parcelStart = SafeParcelWriter.beginObjectHeader(dest, 20293);
		SafeParcelWriter.writeInt(dest, 1, authAccountRequest.a);
		SafeParcelWriter.writeIBinder(dest, 2, authAccountRequest.b);
		SafeParcelWriter.writeTypedArray(dest, 3, authAccountRequest.c, flags);
		SafeParcelWriter.writeIntegerObject(dest, 4, authAccountRequest.d);
		SafeParcelWriter.writeIntegerObject(dest, 5, authAccountRequest.e);
		SafeParcelWriter.finishObjectHeader(dest, parcelStart);
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Any field absent from the parcel keeps its default here: 0 for the version, null for the
    // rest.
    Integer num2 = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    Integer num = null;
    Scope[] scopes = null;
    IBinder iBinder = null;

    while (parcel.dataPosition() < end) {
      int fieldHeader = parcel.readInt();
      // The low 16 bits select the field, so a header with id 3 reads the scopes array; the full
      // header goes to each read call.
      switch (0xFFFF & fieldHeader) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 2:
          iBinder = SafeParcelReader.readIBinder(parcel, fieldHeader);
          break;
        case 3:
          scopes = SafeParcelReader.createTypedArray(parcel, fieldHeader, Scope.CREATOR);
          break;
        case 4:
          num = SafeParcelReader.readIntegerObject(parcel, fieldHeader);
          break;
        case 5:
          num2 = SafeParcelReader.readIntegerObject(parcel, fieldHeader);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, fieldHeader);
          break;
      }
    }

    // Ending anywhere but end means the reads ran past the object's declared size.
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    return new AuthAccountRequest(versionCode, iBinder, scopes, num, num2);
  }

  @Override
  public final Object[] newArray(int size) {
    return new AuthAccountRequest[size];
  }
}
