/*
 * Since no comparator is given, elements must be Comparable and leave the queue in that natural
 * order. Both methods declared here are empty.
 */
package unnamed;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Work queue of PriorityThreadPoolExecutor, ordered by priority. Tasks are not held back for
 * their dependencies here, so releaseBlocked has nothing to release.
 */
public class DependencyPriorityBlockingQueue<E> extends PriorityBlockingQueue<E> {

    public DependencyPriorityBlockingQueue() {
    }

    public void releaseBlocked() {
    }
}
