/*
 * A Callable that gets priority and dependency handling from PriorityTask.
 */
package unnamed;

import java.util.concurrent.Callable;

public abstract class PrioritizedCallable<V> extends PriorityTask implements Callable<V> {
}
