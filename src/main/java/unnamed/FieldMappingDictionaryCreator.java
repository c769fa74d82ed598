/*
 * Converts FieldMappingDictionary to and from the SafeParcel layout. write flattens the map b into
 * a list of FieldMappingDictionary.Entry, one per key, and sends that list as id 2 between the int
 * a and the String c. createFromParcel reads the list back through Entry.CREATOR and hands the
 * list, not a map, to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.FieldMappingDictionary;

import java.util.ArrayList;

public final class FieldMappingDictionaryCreator
  implements Parcelable.Creator
{
  public static void write(FieldMappingDictionary dictionary, Parcel parcel)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, dictionary.a);
    // The list order follows the iteration order of b's keys, and each value is fetched with a
    // second lookup by its key.
    ArrayList entries = new ArrayList();
    for (String key : dictionary.b.keySet())
    {
      entries.add(new FieldMappingDictionary.Entry(key, dictionary.b.get(key)));
    }
    SafeParcelWriter.writeList(parcel, 2, entries);
    SafeParcelWriter.writeString(parcel, 3, dictionary.c);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new FieldMappingDictionary[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    String stringValue = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    ArrayList entries = null;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        entries = SafeParcelReader.createTypedList(parcel, fieldHeader, FieldMappingDictionary.Entry.CREATOR);
        break;
      case 3:
        stringValue = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    // A parcel without id 2 gives the constructor a null list rather than an empty one.
    return new FieldMappingDictionary(versionCode, entries, stringValue);
  }
}
