package unnamed;

import android.content.Context;

/**
 * Reasonably generic task which may roll over event queue files. May delegate the actual roll over call.
 */
public final class RollOverTask implements Runnable {

    private final Context context;
    
    private final RollOverController rollOver;

    /**
     * Create a new RollOverTask.
     */
    public RollOverTask(final Context context, final RollOverController rollOver) {
        this.context = context;
        this.rollOver = rollOver;
    }

    /**
     * Roll the current file over; if that does not happen, stop the recurring
     * time based roll over.
     */
    @Override
    public final void run() {

        // Exceptions are caught so none leave run(). A repeating scheduler would otherwise stop
        // running the task.
        try {
            DeviceInfo.isLoggingEnabled(context);

          if (!rollOver.rollFileOver()) {
        	  rollOver.cancelTimeBasedFileRollOver();
          }

        } catch (Exception e) {
            DeviceInfo.logError(context);
        }
    }
}
