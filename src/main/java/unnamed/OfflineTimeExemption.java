/*
 * Reports whether a context is exempt from the offline time check; the answer is always false.
 */
package unnamed;

import android.content.Context;

/**
 * Contexts that the free offline time check leaves alone. None is exempt: the check applies to
 * every start.
 */
public final class OfflineTimeExemption {

    public static boolean isExempt(Context context) {
        return false;
    }
}
