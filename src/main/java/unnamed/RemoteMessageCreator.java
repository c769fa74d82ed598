package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.messaging.RemoteMessage;

public final class RemoteMessageCreator implements Parcelable.Creator
{

    public RemoteMessageCreator()
    {
    }

    public static void writeToParcel(RemoteMessage remotemessage, Parcel parcel)
    {

        // finishObjectHeader completes this header with the written length, which the reader uses
        // to find the object's end.
        int header = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, remotemessage.versionCode);
        SafeParcelWriter.writeBundle(parcel, 2, remotemessage.bundle);
        SafeParcelWriter.finishObjectHeader(parcel, header);

    }

    @Override
    public final Object[] newArray(int i)
    {
        return new RemoteMessage[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // Returns the position just past this object's data, which bounds the field loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        Bundle bundle = null;
        while (parcel.dataPosition() < end)
        {

            int fieldHeader = parcel.readInt();
            // The low 16 bits of each header hold the field id; unknown ids are skipped, so extra
            // fields do not break reading.
            switch (0xffff & fieldHeader)
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                break;

            case 1:
                versionCode = SafeParcelReader.readInt(parcel, fieldHeader);
                break;

            case 2:
                bundle = SafeParcelReader.createBundle(parcel, fieldHeader);
                break;
            }
        }

        // Ending beyond the declared size means a field ran past the object, so parsing fails
        // instead of returning a partial message.
        if (parcel.dataPosition() != end)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(end).toString(), parcel);
        }
        else
        {
            return new RemoteMessage(versionCode, bundle);
        }
    }
}
