/*
 * Starts RegistrationIntentService with the sender id and the device identifier as intent extras,
 * and returns at once; the registration work runs in that service.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the push token registration; the result reaches the callback kept by PushRegistrar.
 */
public class PushSender {

    public static void register(Context context, String senderId, PushListener callback) {
        context.startService(new Intent(context, RegistrationIntentService.class)
                .putExtra(".senderId", senderId)
                .putExtra("stringIdentifier", DeviceUtils.getDeviceIdOrFallback(context)));
    }
}
