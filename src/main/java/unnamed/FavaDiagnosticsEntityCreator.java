/*
 * Converts FavaDiagnosticsEntity objects to and from the SafeParcel layout: field 1 is the int a,
 * field 2 the String b and field 3 the int c. createFromParcel gathers the ids into locals and
 * passes them to the three-argument constructor in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;

public final class FavaDiagnosticsEntityCreator
  implements Parcelable.Creator
{
  public static void write(FavaDiagnosticsEntity entity, Parcel parcel)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, entity.a);
    SafeParcelWriter.writeString(parcel, 2, entity.b);
    SafeParcelWriter.writeInt(parcel, 3, entity.c);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new FavaDiagnosticsEntity[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int intValue = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String stringValue = null;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // The low 16 bits of each header are the field id, so a header of 0x00100002 selects id 2.
      // Unknown ids are skipped, so a parcel carrying extra fields still parses.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        stringValue = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      case 3:
        intValue = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    if (parcel.dataPosition() != end)
    {
      // The capacity of 37 fits the 26-character message plus the 11 characters of the longest
      // int, -2147483648.
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    return new FavaDiagnosticsEntity(versionCode, stringValue, intValue);
  }
}
