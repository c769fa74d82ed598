/*
 * Holds a task's dependencies, finished flag and error, and orders tasks so the higher priority
 * sorts first. A task is ready only once every Finishable added through addDependency reports
 * finished. The list is guarded by the object lock and copied before iteration, so a readiness
 * check never holds the lock while calling isFinished. The flag and error are volatile, so a value
 * set on one thread is seen by another.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Priority, dependency and finished state of a queued task; PrioritizedFutureTask delegates to it.
 * Higher priority sorts first.
 */
public class PriorityTask implements Dependency<Finishable>, Prioritized, Finishable {

    private final List<Finishable> dependencies = new ArrayList<Finishable>();
    private volatile boolean finished;
    private volatile Throwable error;

    public PriorityTask() {
    }

    /** True when the object carries all of the state PriorityTask provides. */
    public static boolean isProperDelegate(Object o) {
        return o instanceof Dependency && o instanceof Prioritized && o instanceof Finishable;
    }

    @Override
    public int compareTo(Object other) {
        // Subtracts this priority from the other's: other at 5 and this at 0 give 5, so this sorts
        // after the other.
        return ((Prioritized) other).getPriority() - getPriority();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public synchronized void addDependency(Finishable dependency) {
        dependencies.add(dependency);
    }

    @Override
    public synchronized Collection<Finishable> getDependencies() {
        return Collections.unmodifiableList(new ArrayList<Finishable>(dependencies));
    }

    @Override
    public boolean areDependenciesMet() {
        for (Finishable dependency : getDependencies()) {
            if (!dependency.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setError(Throwable t) {
        error = t;
    }
}
