/*
 * Single accessor the settings code uses to get an Android Context.
 */
package unnamed;

import android.content.Context;

/**
 * Gives the settings code the app's context.
 */
public interface AppInfoProvider {

    Context getContext();
}
