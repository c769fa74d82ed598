/*
 * Converts ConverterWrapper objects to and from the SafeParcel layout. write puts an object header
 * into the parcel, then the int a as field 1 and the parcelable b as field 2, then closes the
 * header. createFromParcel reads those ids back, in any order, into a new ConverterWrapper, and
 * rebuilds field 2 with StringToIntConverter.CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.converter.ConverterWrapper;
import com.google.android.gms.common.server.converter.StringToIntConverter;

public final class ConverterWrapperCreator
  implements Parcelable.Creator
{
  public static void write(ConverterWrapper wrapper, Parcel parcel, int flags)
  {
    // The returned header must reach finishObjectHeader after the last field is written, so every
    // field goes between these two calls.
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, wrapper.a);
    SafeParcelWriter.writeParcelable(parcel, 2, wrapper.b, flags);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new ConverterWrapper[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    // end is the position just past this object; any field missing from the parcel keeps the
    // default set below.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    StringToIntConverter converter = null;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // The low 16 bits of each header pick the field. Unknown ids go to skipUnknownField and do
      // not fail here.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        converter = SafeParcelReader.createParcelable(parcel, fieldHeader, StringToIntConverter.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    // If a field read runs past end, the loop exits with the position beyond it, and this check
    // throws instead of returning a half-read object.
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    return new ConverterWrapper(versionCode, converter);
  }
}
