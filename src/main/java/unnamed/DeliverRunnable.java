/*
 * Pairs a Dispatcher with one ResultTask so that the delivery can be queued for later. The
 * listener is read when run executes, not at construction.
 */
package unnamed;

/**
 * When run, hands the stored result to the dispatcher's listener, which must be non-null.
 */
final class DeliverRunnable implements Runnable {

    final Dispatcher dispatcher;
    final ResultTask result;

    DeliverRunnable(Dispatcher d, ResultTask r) {

        dispatcher = d;
        result = r;
    }

    @Override
    public void run() {

        dispatcher.listener.deliver(result);
    }
}
