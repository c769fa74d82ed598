/*
 * Converts FieldMappingDictionary.Entry to and from the SafeParcel layout: the int a as id 1, the
 * String key b as id 2 and the list c as id 3. On reading, id 3 becomes a typed list built with
 * FieldMapPair.CREATOR, so an entry carries its key together with its pairs.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.FieldMappingDictionary;

import java.util.ArrayList;

public final class FieldMappingEntryCreator
  implements Parcelable.Creator
{
  public static void write(FieldMappingDictionary.Entry entry, Parcel parcel)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, entry.a);
    SafeParcelWriter.writeString(parcel, 2, entry.b);
    // Id 3 is read back below as a typed list of FieldMapPair, so the elements of c have to be of
    // that type.
    SafeParcelWriter.writeList(parcel, 3, entry.c);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new FieldMappingDictionary.Entry[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    ArrayList pairs = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    String key = null;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // The low 16 bits are the field id. Ids not listed go to skipUnknownField.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        key = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      case 3:
        pairs = SafeParcelReader.createTypedList(parcel, fieldHeader, FieldMappingDictionary.FieldMapPair.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    // A position beyond end means a field read overran this object, so the method throws instead
    // of building an entry.
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    return new FieldMappingDictionary.Entry(versionCode, key, pairs);
  }
}
