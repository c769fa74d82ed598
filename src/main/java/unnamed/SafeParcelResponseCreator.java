/*
 * Converts SafeParcelResponse to and from the SafeParcel layout. Id 1 is the int a, id 2 is a raw
 * Parcel of field data copied in whole, and id 3 is a FieldMappingDictionary. The creation type b
 * decides whether a dictionary is written. createFromParcel rebuilds the response from the
 * version, the nested parcel and the dictionary.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.server.response.FieldMappingDictionary;
import com.google.android.gms.common.server.response.SafeParcelResponse;

public final class SafeParcelResponseCreator
  implements Parcelable.Creator
{
  public static void write(SafeParcelResponse response, Parcel parcel, int flags)
  {
    int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
    SafeParcelWriter.writeInt(parcel, 1, response.a);
    // When c() yields null, id 2 is left out, and the reader then keeps its content as null.
    Parcel content = response.c();
    if (content != null)
    {
      int contentHeader = SafeParcelWriter.beginObjectHeader(parcel, 2);
      int contentSize = content.dataSize();
      // The whole content parcel, from offset 0 to its data size, is copied under its own header
      // with id 2, so the reader can lift it out as a separate Parcel.
      parcel.appendFrom(content, 0, contentSize);
      SafeParcelWriter.finishObjectHeader(parcel, contentHeader);
    }
    FieldMappingDictionary dictionary;
    switch (response.b)
    {
    // A creation type other than 0, 1 or 2 stops the write with an exception after ids 1 and 2 are
    // already in the parcel. Type 0 writes a null dictionary, while types 1 and 2 both write c.
    default:
    {
      throw new IllegalStateException("Invalid creation type: " + response.b);
    }
    case 0:
      dictionary = null;
      break;
    case 1:
      dictionary = response.c;
      break;
    case 2:
      dictionary = response.c;
      break;
    }
    SafeParcelWriter.writeParcelable(parcel, 3, dictionary, flags);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new SafeParcelResponse[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    FieldMappingDictionary dictionary = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int versionCode = 0;
    Parcel content = null;
    while (parcel.dataPosition() < end)
    {
      int fieldHeader = parcel.readInt();
      // The low 16 bits select the field. Unknown ids go to skipUnknownField.
      switch (0xFFFF & fieldHeader)
      {
      case 1:
        versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
        break;
      case 2:
        content = SafeParcelReader.createParcel(parcel, fieldHeader);
        break;
      case 3:
        dictionary = SafeParcelReader.createParcelable(parcel, fieldHeader, FieldMappingDictionary.CREATOR);
        break;
      default:
        SafeParcelReader.skipUnknownField(parcel, fieldHeader);
      }
    }
    if (parcel.dataPosition() != end)
    {
      throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }
    return new SafeParcelResponse(versionCode, content, dictionary);
  }
}
