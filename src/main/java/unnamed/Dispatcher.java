package unnamed;

/**
 * Hands finished tasks to its listener (see DeliverFirstRunnable, DeliverSecondRunnable).
 */
class Dispatcher {

    interface Listener {
        void zzb(ResultTask result);
    }

    Listener listener;
}
