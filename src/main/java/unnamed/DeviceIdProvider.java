package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Id of this device that the settings request is sent with.
 */
public class DeviceIdProvider {

    public String getValue(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
