/*
 * Converts SignInButtonConfig to and from a SafeParcel. write emits the version, button size,
 * color scheme and scopes as fields 1 to 4. createFromParcel reads them back by id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.SignInButtonConfig;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInButtonConfigCreator implements Parcelable.Creator {
  public static void write(SignInButtonConfig signInButtonConfig, Parcel dest, int flags) {
    // finishObjectHeader needs this start position and must run after the scopes array is written.
    int parcelStart = SafeParcelWriter.beginObjectHeader(dest, 20293);
    SafeParcelWriter.writeInt(dest, 1, signInButtonConfig.a);
    SafeParcelWriter.writeInt(dest, 2, signInButtonConfig.b);
    SafeParcelWriter.writeInt(dest, 3, signInButtonConfig.c);
    SafeParcelWriter.writeTypedArray(dest, 4, signInButtonConfig.d, flags);
    SafeParcelWriter.finishObjectHeader(dest, parcelStart);
  }

  @Override
  public final Object[] newArray(final int size)
  {
  	return new SignInButtonConfig[size];
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // An absent field leaves its int at 0 or the scopes array null.
    int colorScheme = 0;
    int buttonSize = 0;
    Scope[] scopes = null;
    int versionCode = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int fieldHeader = parcel.readInt();
      // Field id 2 goes to buttonSize and id 3 to colorScheme; the constructor below takes them in
      // that id order.
      switch (0xFFFF & fieldHeader) {
        case 1:
          versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 2:
          buttonSize = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 3:
          colorScheme = SafeParcelReader.readInt(parcel, fieldHeader);
          break;
        case 4:
          scopes = SafeParcelReader.createTypedArray(parcel, fieldHeader, Scope.CREATOR);
          break;
        default:
          // Unrecognized ids are skipped rather than rejected.
          SafeParcelReader.skipUnknownField(parcel, fieldHeader);
          break;
      }
    }
    // Stopping past end means some field read exceeded the object's size.
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }
    return new SignInButtonConfig(versionCode, buttonSize, colorScheme, scopes);
  }
}
