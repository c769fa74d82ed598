/*
 * Static hook for attach time. attach has an empty body, so calling it changes nothing.
 */
package unnamed;

import android.content.Context;

/**
 * Prepares the application's class loading before onCreate. Nothing needs preparing here: all the
 * app's classes are in the one class path.
 */
public final class AppInitializer {

    public static void attach(Context context) {
    }
}
