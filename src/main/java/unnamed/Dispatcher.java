/*
 * listener is a plain field; it must be set before any delivery runs.
 */
package unnamed;

/**
 * Hands finished tasks to its listener (see DeliverRunnable).
 */
class Dispatcher {

    interface Listener {
        void deliver(ResultTask result);
    }

    Listener listener;
}
