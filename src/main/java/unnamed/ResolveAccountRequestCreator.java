/*
 * Serializes ResolveAccountRequest to a SafeParcel and back. write stores the version, account,
 * session id and sign-in account as fields 1 to 4. createFromParcel reverses this, keyed by field
 * id rather than by position.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResolveAccountRequestCreator implements Parcelable.Creator {
  public static void write(ResolveAccountRequest resolveAccountRequest, Parcel dest, int flags) {
    // Every field write must fall between this call and finishObjectHeader, which takes the
    // returned start.
    int parcelStart = SafeParcelWriter.beginObjectHeader(dest, 20293);
    SafeParcelWriter.writeInt(dest, 1, resolveAccountRequest.a);
    SafeParcelWriter.writeParcelable(dest, 2, resolveAccountRequest.b, flags);
    SafeParcelWriter.writeInt(dest, 3, resolveAccountRequest.c);
    SafeParcelWriter.writeParcelable(dest, 4, resolveAccountRequest.d, flags);
    SafeParcelWriter.finishObjectHeader(dest, parcelStart);
  }

  @Override
  public final Object[] newArray(final int size)
  {
  	return new ResolveAccountRequest[size];
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Defaults used when a field is missing: the two ints stay 0 and both parcelables stay null.
    Account account = null;
    int sessionId = 0;
    int versionCode = 0;
    GoogleSignInAccount googleSignInAccount = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int fieldHeader = parcel.readInt();
      // For example, id 2 decodes an Account through its CREATOR, and id 4 decodes a
      // GoogleSignInAccount.
      switch (0xFFFF & fieldHeader) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 2:
          account = SafeParcelReader.createParcelable(parcel, fieldHeader, Account.CREATOR);
          break;
        case 3:
          sessionId = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 4:
          googleSignInAccount = SafeParcelReader.createParcelable(parcel, fieldHeader, GoogleSignInAccount.CREATOR);
          break;
        default:
          // Ids other than 1 to 4 are skipped, so extra fields do not break parsing.
          SafeParcelReader.skipUnknownField(parcel, fieldHeader);
          break;
      }
    }
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }
    // Argument order must match the constructor, not the order in which the fields arrived.
    return new ResolveAccountRequest(versionCode, account, sessionId, googleSignInAccount);
  }
}
