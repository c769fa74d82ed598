/*
 * enabled is a plain static field that only enable sets. It is never cleared, so once set it holds
 * for the rest of the process, while isDebug is a constant.
 */
package unnamed;

/**
 * Debug switches. isEnabled gates stack traces and is switched on at each application start;
 * isDebug gates the cheat items and stays off.
 */
public class DebugFlags {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isDebug() {
        return false;
    }
}
