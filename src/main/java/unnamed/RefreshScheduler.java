/*
 * Posts a refresh task to the main looper's handler after a delay in seconds, with at most one
 * task pending: scheduling removes the earlier one first. Both methods are synchronized, so a
 * schedule and a cancel from different threads don't interleave.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the refresh of an ad once after a delay in seconds, on the UI thread. A new schedule
 * replaces the pending one; after cancel() it can be scheduled again.
 */
public final class RefreshScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public synchronized void schedule(RefreshTask task, int seconds) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = task;
        // Seconds are widened to long before multiplying: 30 becomes 30000 ms.
        handler.postDelayed(task, seconds * 1000L);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
