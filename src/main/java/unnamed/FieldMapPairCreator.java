/*
 * Converts FieldMappingDictionary.FieldMapPair to and from the SafeParcel layout: the int a as id
 * 1, the String b as id 2 and the Field c as id 3. Id 3 is read back with
 * FastJsonResponse.Field.CREATOR, so each pair carries a whole nested Field object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.FastJsonResponse;
import com.google.android.gms.common.server.response.FieldMappingDictionary;

public final class FieldMapPairCreator
  implements Parcelable.Creator
{
  public static void write(FieldMappingDictionary.FieldMapPair pair, Parcel parcel, int flags)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, pair.a);
    SafeParcelWriter.writeString(parcel, 2, pair.b);
    SafeParcelWriter.writeParcelable(parcel, 3, pair.c, flags);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new FieldMappingDictionary.FieldMapPair[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    FastJsonResponse.Field field = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    String key = null;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // Masking with 0xFFFF keeps the field id. Ids other than 1 to 3 are skipped, and a repeated
      // id replaces the value read before it.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        key = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      case 3:
        field = SafeParcelReader.createParcelable(parcel, fieldHeader, FastJsonResponse.Field.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    // If id 3 was absent, the pair is built with a null field; if id 2 was absent, its key is
    // null.
    return new FieldMappingDictionary.FieldMapPair(versionCode, key, field);
  }
}
