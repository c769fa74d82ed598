/*
 * Calls the callable on the current thread. Any Exception yields null, so a failure and a null
 * result look the same.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 * Runs a read that may touch the disk; here on the calling thread. A failing read gives null.
 */
final class BackgroundRunner {

    private BackgroundRunner() {
    }

    static <T> T runInBackground(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            return null;
        }
    }
}
