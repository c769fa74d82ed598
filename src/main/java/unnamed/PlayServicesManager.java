/*
 * Shared singleton that answers Play services queries with fixed values: every context gets result
 * code 0, and no result code counts as user-resolvable, so callers proceed as though services were
 * available.
 */
package unnamed;

import android.content.Context;

/**
 * Stands in for the Google Play services availability check: the local build has no Play
 * services, and the push path runs against the local server, so the services count as present.
 */
public class PlayServicesManager {
    private static final PlayServicesManager instance = new PlayServicesManager();

    public static PlayServicesManager getInstance() {
        return instance;
    }

    /** @return 0, the "success" result code */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int resultCode) {
        return false;
    }
}
