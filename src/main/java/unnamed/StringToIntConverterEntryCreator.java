/*
 * Converts StringToIntConverter.Entry to and from the SafeParcel layout: id 1 is the int a, id 2
 * the String key b and id 3 the int value c. Entries of this type make up the list that
 * StringToIntConverterCreator writes for each map key.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.StringToIntConverter;

public final class StringToIntConverterEntryCreator
  implements Parcelable.Creator
{
  public static void write(StringToIntConverter.Entry entry, Parcel parcel)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, entry.a);
    SafeParcelWriter.writeString(parcel, 2, entry.b);
    SafeParcelWriter.writeInt(parcel, 3, entry.c);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new StringToIntConverter.Entry[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int value = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String key = null;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // Only the low 16 bits choose the case, so a header of 0x00040003 selects 3, the int value.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        key = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      case 3:
        value = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    // An entry missing id 3 gets the value 0, which cannot be told apart from a real 0.
    return new StringToIntConverter.Entry(versionCode, key, value);
  }
}
