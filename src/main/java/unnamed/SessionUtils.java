/*
 * Non-instantiable helper whose unwrap returns its argument, so callers get the same AdSession
 * object, null included.
 */
package unnamed;

/**
 * Helpers for wrapped ad sessions.
 */
final class SessionUtils {

    private SessionUtils() {
    }

    /** Returns the object behind the wrapper; nothing else is wrapped here, so the wrapper itself. */
    static Object unwrap(AdSession session) {
        return session;
    }
}
