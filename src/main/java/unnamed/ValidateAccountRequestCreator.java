/*
 * Serializes ValidateAccountRequest to a SafeParcel and back. Six fields hold the version, session
 * id, a binder, scopes, a Bundle and a string. createFromParcel rebuilds the request from the
 * tagged fields in any order.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ValidateAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ValidateAccountRequestCreator implements Parcelable.Creator {
	  public static void write(ValidateAccountRequest validateAccountRequest, Parcel dest, int flags) {
	    // All six field writes must sit between this call and finishObjectHeader, which takes the
	    // returned start.
	    int parcelStart = SafeParcelWriter.beginObjectHeader(dest, 20293);
	    SafeParcelWriter.writeInt(dest, 1, validateAccountRequest.a);
	    SafeParcelWriter.writeInt(dest, 2, validateAccountRequest.b);
	    SafeParcelWriter.writeIBinder(dest, 3, validateAccountRequest.c);
	    SafeParcelWriter.writeTypedArray(dest, 4, validateAccountRequest.d, flags);
	    SafeParcelWriter.writeBundle(dest, 5, validateAccountRequest.e);
	    SafeParcelWriter.writeString(dest, 6, validateAccountRequest.f);
	    SafeParcelWriter.finishObjectHeader(dest, parcelStart);
	  }

	  @Override
	  public final Object[] newArray(final int size)
	  {
	  	return new ValidateAccountRequest[size];
	  }
	  
	  @Override
	  public final Object createFromParcel(Parcel parcel) {
	    // Fields not present in the parcel stay null, or 0 for the two ints.
	    String str = null;
	    Bundle bundle = null;
	    IBinder iBinder = null;
	    int sessionId = 0;
	    Scope[] scopes = null;
	    int versionCode = 0;
	    int end = SafeParcelReader.validateObjectHeader(parcel);
	    while (parcel.dataPosition() < end) {
	      int fieldHeader = parcel.readInt();
	      // The low 16 bits pick the field: a header with id 5, for instance, decodes a Bundle,
	      // while the whole header is passed to the read call.
	      switch (0xFFFF & fieldHeader) {
	        case 1:
	          versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
	          break;
	        case 2:
	          sessionId = SafeParcelReader.readInt(parcel, fieldHeader);
	          break;
	        case 3:
	          iBinder = SafeParcelReader.readIBinder(parcel, fieldHeader);
	          break;
	        case 4:
	          scopes = SafeParcelReader.createTypedArray(parcel, fieldHeader, Scope.CREATOR);
	          break;
	        case 5:
	          bundle = SafeParcelReader.createBundle(parcel, fieldHeader);
	          break;
	        case 6:
	          str = SafeParcelReader.createString(parcel, fieldHeader);
	          break;
	        default:
	          // Skipping unknown ids lets parcels that carry extra fields still parse.
	          SafeParcelReader.skipUnknownField(parcel, fieldHeader);
	          break;
	      }
	    }
	    // A position past end means a read overran the declared object size.
	    if (parcel.dataPosition() != end) {
	      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
	    }
	    // Arguments follow field id order 1 to 6, the same order that write emits.
	    return new ValidateAccountRequest(versionCode, sessionId, iBinder, scopes, bundle, str);
	  }
	}
