/*
 * Converts FastJsonResponse.Field to and from the SafeParcel layout using nine numbered fields:
 * the int a, seven values from the accessors a() through g(), and a ConverterWrapper derived from
 * k. On reading, id 9 is rebuilt through ConverterWrapper.CREATOR, and every id's value goes to
 * the nine-argument constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.ConverterWrapper;
import com.google.android.gms.common.server.response.FastJsonResponse;

public final class FieldCreator
  implements Parcelable.Creator
{
  public static void write(FastJsonResponse.Field field, Parcel parcel, int flags)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, field.a);
    // Each id must keep the same type in createFromParcel: ids 3 and 5 are booleans, 6 and 8 are
    // strings, and the others are ints.
    SafeParcelWriter.writeInt(parcel, 2, field.a());
    SafeParcelWriter.writeBoolean(parcel, 3, field.b());
    SafeParcelWriter.writeInt(parcel, 4, field.c());
    SafeParcelWriter.writeBoolean(parcel, 5, field.d());
    SafeParcelWriter.writeString(parcel, 6, field.e());
    SafeParcelWriter.writeInt(parcel, 7, field.f());
    SafeParcelWriter.writeString(parcel, 8, field.g());
    ConverterWrapper wrapper;
    // When k is null, id 9 is written with a null value; otherwise the result of
    // ConverterWrapper.a(k) is written.
    if (field.k == null)
      wrapper = null;
    else
      wrapper = ConverterWrapper.a(field.k);
    SafeParcelWriter.writeParcelable(parcel, 9, wrapper, flags);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new FastJsonResponse.Field[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    // Locals start at 0, false or null, and an id absent from the parcel leaves that default in
    // place for the constructor; a repeated id overwrites the earlier value.
    ConverterWrapper wrapper = null;
    int intField7 = 0;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String stringField8 = null;
    String stringField6 = null;
    boolean boolField5 = false;
    int intField4 = 0;
    boolean boolField3 = false;
    int intField2 = 0;
    int versionCode = 0;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // The low 16 bits of the header are the field id. Ids this reader lacks go to skipUnknownField.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        intField2 = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 3:
        boolField3 = SafeParcelReader.readBoolean(parcel, fieldHeader);
        break;
      case 4:
        intField4 = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 5:
        boolField5 = SafeParcelReader.readBoolean(parcel, fieldHeader);
        break;
      case 6:
        stringField6 = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      case 7:
        intField7 = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 8:
        stringField8 = SafeParcelReader.createString(parcel, fieldHeader);
        break;
      case 9:
        wrapper = SafeParcelReader.createParcelable(parcel, fieldHeader, ConverterWrapper.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    // A position past end means some read consumed bytes beyond this object, so parsing fails here
    // rather than returning partial data.
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    // The argument order follows ids 1 through 9. Swapping same-typed arguments, such as ids 2, 4
    // and 7, would still compile but would mix up the values.
    return new FastJsonResponse.Field<>(versionCode, intField2, boolField3, intField4, boolField5, stringField6, intField7, stringField8, wrapper);
  }
}
