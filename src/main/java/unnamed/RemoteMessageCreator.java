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

    /**
     * Field ids 1 and 2 here must match the cases in createFromParcel.
     */
    public static void writeToParcel(RemoteMessage remotemessage, Parcel parcel)
    {

        int i = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeInt(parcel, 1, remotemessage.a);
        SafeParcelWriter.writeBundle(parcel, 2, remotemessage.b);
        SafeParcelWriter.finishObjectHeader(parcel, i);

    }

    @Override
    public final Object[] newArray(int i)
    {
        return new RemoteMessage[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields leave these defaults: 0 and a null bundle.
        int j = 0;
        Bundle bundle = null;
        while (parcel.dataPosition() < i)
        {

            int k = parcel.readInt();
            // The low 16 bits of the header give the field id; unknown ids are skipped, so newer
            // fields can be read by this reader.
            switch (0xffff & k)
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1:
                j = SafeParcelReader.readInt(parcel, k);
                break;

            case 2:
                bundle = SafeParcelReader.createBundle(parcel, k);
                break;
            }
        }

        // Parsing must end exactly at the declared object end; any other position is rejected.
        if (parcel.dataPosition() != i)
        {
            throw new SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(i).toString(), parcel);
        }
        else
        {
            return new RemoteMessage(j, bundle);
        }
    }
}
