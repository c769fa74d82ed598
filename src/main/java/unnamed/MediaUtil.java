/*
 * Holds the running device's SDK level and splits a 64-bit long into its upper and lower 32-bit
 * halves.
 */
package unnamed;

import android.os.Build;

/**
 * Small helpers of the player code.
 */
final class MediaUtil {

    static final int SDK_INT = Build.VERSION.SDK_INT;

    private MediaUtil() {
    }

    /** Upper 32 bits of value. */
    static int highInt(long value) {
        return (int) (value >>> 32);
    }

    /** Lower 32 bits of value. */
    static int lowInt(long value) {
        return (int) value;
    }
}
