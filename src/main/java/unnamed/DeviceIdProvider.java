/*
 * Returns whatever DeviceUtils.getAndroidId gives for the context. The class is not final, so
 * getValue can be overridden.
 */
package unnamed;

import android.content.Context;

/**
 * Id of this device that the settings request is sent with.
 */
public class DeviceIdProvider {

    public String getValue(Context context) {
        return DeviceUtils.getAndroidId(context);
    }
}
