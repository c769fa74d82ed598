package unnamed;

/**
 * When run, hands the stored result to the dispatcher's listener, which must be non-null.
 */
final class DeliverFirstRunnable implements Runnable {

    final Dispatcher dispatcher;
    final ResultTask result;

    DeliverFirstRunnable(Dispatcher d, ResultTask r) {

        dispatcher = d;
        result = r;
    }

    @Override
    public void run() {

        dispatcher.listener.zzb(result);
    }
}
