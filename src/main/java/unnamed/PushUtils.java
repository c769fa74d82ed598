/*
 * Helpers for push delivery and Google Play services. They work out whether an invite has expired
 * from timestamps in seconds, check Play services and read its version, and check that the
 * configured push handler class is declared as a service. checkPushManifestConfiguration passes
 * the class name from getPushHandlerClassName, which falls back to a default when no metadata is
 * set, to isServiceAvailable.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import com.application.game.briscola.R;

public class PushUtils {
    static final String TAG = PushUtils.class.getSimpleName();

    private PushUtils() {
    }

    /**
     * @return true if current device time &gt; card_validity_seconds, false when the values cannot be parsed
     */
    public static boolean isInviteExpired(long appTimeAdjust, String createdDate, String validitySeconds) {
        // The age is an absolute difference, and appTimeAdjust is then subtracted from it.
        // Example: now 1000, created 900, adjust 30 and validity 60 give 100 − 30 = 70 > 60, so
        // the invite has expired.
        long diff_time = -1;

        try {
            long current_time = System.currentTimeMillis() / 1000; // in seconds

            String.format("isInviteExpired dump: app_time_adjust=%d, createdate=%s, validity=%s, current_time=%d", appTimeAdjust, createdDate, validitySeconds, current_time);

            diff_time = current_time - Long.parseLong(createdDate); // in seconds

            // clock skew in either direction counts the same
            if (diff_time < 0) {
                diff_time *= -1;
            }

            String.format("isInviteExpired: diff_time=%d", diff_time);

            if (appTimeAdjust != 0) {
                diff_time -= appTimeAdjust;

                String.format("isInviteExpired: diff_time=%d", diff_time);
            }

            // The test is strict, so an age exactly equal to validitySeconds is not yet expired.
            return diff_time > Long.parseLong(validitySeconds);
        } catch (Exception e) {
            if (DebugFlags.isEnabled()) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /** @return true if status is OK */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean available = false;
        PlayServicesManager manager = PlayServicesManager.getInstance();
        int resultCode = manager.isGooglePlayServicesAvailable(context);

        // Any non-zero result counts as unavailable, including one the user could resolve.
        if (resultCode != 0) {
            String.format("checkPlayServices:: this device is not supported. (isUserResolvableError=%s, resultCode=%d)",
                    manager.isUserResolvableError(resultCode), resultCode);
        } else {
            available = true;
        }

        return available;
    }

    /**
     * @return The version installed on device or 0
     */
    public static int getPlayServicesVersion(Context context) {
        int versionCode = 0;

        // Reads the integer resource google_play_services_version from this app's resources, and
        // only when services are available; any failure leaves 0.
        if (isPlayServicesAvailable(context)) {
            try {
                versionCode = context.getResources().getInteger(R.integer.google_play_services_version);
            } catch (Exception e) {
                String.format("getPlayServicesVersion:: err=%s", e.getMessage());
            }
        }

        return versionCode;
    }

    /** @return true when the service exists */
    public static boolean isServiceAvailable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        // True when at least one service component resolves for the intent.
        List<ResolveInfo> list = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    public static String getPushHandlerClassName(Context context) {

        String push_handler = DeviceUtils.getMetaData(context, String.format("%s.%s", "com.application.common", "push_handler"));

        if (push_handler == null) {
            if (DebugFlags.isEnabled())
                String.format("getPushServiceHandlerClassName: custom push_handler not specified, using default.");
        } else {
            String.format("getPushServiceHandlerClassName: push_handler: %s", push_handler);
        }

        // Without push_handler metadata, the default receiver class name is used.
        return (push_handler == null) ? String.format("%s", "com.google.android.c2dm.MyC2DMReceiver") : push_handler;
    }

    public static boolean checkPushManifestConfiguration(Context context) {
        String push_service = getPushHandlerClassName(context);

        String.format("checkPushManifestConfiguration: (check manifest) service=%s", push_service);

        Intent push_intent = new Intent();
        // setClassName with a Context targets this app's own package, so the check passes only if
        // that class is declared there as a service.
        push_intent.setClassName(context, push_service);

        if (!PushUtils.isServiceAvailable(context, push_intent)) {
            String.format("checkPushManifestConfiguration: checkIntent failed! receiver not declared in the manifest.");
            return false;
        }

        return true;
    }
}
