package unnamed;

/**
 * Same delivery as DeliverFirstRunnable: calls zzb once with the stored result.
 */
final class DeliverSecondRunnable implements Runnable {

    final Dispatcher dispatcher;
    final ResultTask result;

    DeliverSecondRunnable(Dispatcher d, ResultTask r) {

        dispatcher = d;
        result = r;
    }

    @Override
    public void run() {
        dispatcher.listener.zzb(result);
    }
}
