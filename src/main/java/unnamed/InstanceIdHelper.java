/*
 * Makes push tokens from the device id and stores them per entity and scope. fetchToken ignores
 * its arguments and prefixes "local-" to DeviceUtils.getDeviceIdOrFallback. TokenStore keeps
 * tokens in one private preferences file, keyed by entity and scope joined with "|".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stands in for the Play services instance-id client: hands out a push token made on the device
 * (the local server delivers pushes by this token) and keeps tokens in one preferences file.
 */
public class InstanceIdHelper {
    static final String TOKEN_VERSION = "1";
    static final TokenStore tokenStore = new TokenStore();

    final Context appContext;

    private InstanceIdHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static InstanceIdHelper getInstance(Context context) {
        // Returns a new helper on every call. It holds only the application context, so separate
        // instances behave the same.
        return new InstanceIdHelper(context);
    }

    static boolean isCacheDisabled() {
        return false;
    }

    String fetchToken(String entity, String scope, Bundle options) throws IOException {
        return "local-" + DeviceUtils.getDeviceIdOrFallback(appContext);
    }

    static final class TokenStore {
        private static final String FILE = "InstanceIdHelper";

        String getToken(Context context, String entity, String scope) {
            // Returns null when nothing has been saved for that entity and scope.
            return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(entity + "|" + scope, null);
        }

        void saveToken(Context context, String entity, String scope, String token, String version) {
            // Only the token is written, under a key such as "a|b" for entity "a" and scope "b".
            // commit blocks until the file is written.
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                    .putString(entity + "|" + scope, token)
                    .commit();
        }
    }
}
