/*
 * Converts StringToIntConverter to and from the SafeParcel layout. write turns each key of the map
 * b into a StringToIntConverter.Entry holding its int value, and sends that list as id 2 after the
 * int a. createFromParcel reads the list back through Entry.CREATOR and passes it, with the
 * version, to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.StringToIntConverter;

import java.util.ArrayList;

public final class StringToIntConverterCreator
  implements Parcelable.Creator
{
  public static void write(StringToIntConverter converter, Parcel parcel)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, converter.a);
    ArrayList entries = new ArrayList();
    for (String key : converter.b.keySet())
    {
      // intValue() unboxes the mapped value, so a key mapped to null throws NullPointerException
      // here.
      entries.add(new StringToIntConverter.Entry(key, converter.b.get(key).intValue()));
    }
    SafeParcelWriter.writeList(parcel, 2, entries);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new StringToIntConverter[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    ArrayList entries = null;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // The low 16 bits pick the field; ids other than 1 and 2 are skipped.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        entries = SafeParcelReader.createTypedList(parcel, fieldHeader, StringToIntConverter.Entry.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    // Without id 2, the constructor receives a null list.
    return new StringToIntConverter(versionCode, entries);
  }
}
