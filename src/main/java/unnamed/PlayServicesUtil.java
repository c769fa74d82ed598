/*
 * Answers whether a uid belongs to Google Play services; for every context and uid the answer is
 * false.
 */
package unnamed;

import android.content.Context;

/**
 * Google Play services checks. Play services is not present in this build.
 */
final class PlayServicesUtil {

    private PlayServicesUtil() {
    }

    static boolean isGooglePlayServicesUid(Context context, int uid) {
        return false;
    }
}
